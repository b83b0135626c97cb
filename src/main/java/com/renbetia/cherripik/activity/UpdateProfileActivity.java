/*
 * Lets the user link or unlink Facebook and Twitter accounts and shows the linked user names. For
 * Facebook, the login button, callback manager and token tracker keep facebookAccessToken current,
 * and the Graph API call fills in the name label. For Twitter, a token task runs when the user is
 * not logged in, and callBackDataFromAsyncTask shows the returned user. Tapping an account row
 * when already linked opens a confirm dialog that logs out and clears the name. Activity results
 * must be forwarded to the callback manager for the Facebook login callback to fire.
 */
package com.renbetia.cherripik.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.aync.GetTwitterTokenTask;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;

public class UpdateProfileActivity extends BaseActivity {
	private static String TAG = UpdateProfileActivity.class.getSimpleName();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
	private Calendar c;
	private CallbackManager callbackManager;
	private AccessTokenTracker facebookAccessTokenTracker;
	private AccessToken facebookAccessToken;
	private LoginButton loginButton;
	private TextView twitterUserNameTv;
	private TextView facebookUserNameTv;
	private Twitter twitter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initializes the SDK before the layout that holds the Facebook login button is inflated.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_update_profile_new);
		initiliazeView();
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume");
	}

	/**
	 * Used to initialize view attribute of activity
	 */
	private void initiliazeView() {

		callbackManager = CallbackManager.Factory.create();
		// Keeps facebookAccessToken in step with Facebook login and logout, so the row click can
		// choose between logging in and showing the logout dialog. Tracking stops in onDestroy.
		facebookAccessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken currentAccessToken) {
				facebookAccessToken = currentAccessToken;
			}
		};
		// Starts from the token already stored by the SDK; when one exists, the user's name is
		// fetched at once.
		facebookAccessToken = AccessToken.getCurrentAccessToken();
		if(facebookAccessToken!=null){
			setFacebookUserDetail(facebookAccessToken);
		}
		
		loginButton = (LoginButton) findViewById(R.id.login_button);
		facebookUserNameTv = (TextView) findViewById(R.id.facebook_user_name);
		// With a token, the logout confirm dialog is shown; without one, a click is forwarded to
		// the login button to start Facebook login.
		findViewById(R.id.item_detail_facebook_parent).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (facebookAccessToken != null) {
							showFacebookTwitterLogoutDialog(false);
						} else {
							loginButton.performClick();
						}
					}
				});

		// A successful login fetches and shows the user name, while cancel and error leave the
		// screen unchanged.
		loginButton.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						setFacebookUserDetail(loginResult.getAccessToken());

					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException exception) {

					}
				});

		twitterUserNameTv = (TextView) findViewById(R.id.twitter_user_name);
		// When the user is not logged in, the token task starts only if the device is online;
		// offline taps do nothing. When logged in, the logout confirm dialog is shown.
		findViewById(R.id.item_detail_twitter_parent).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!DataUtils.isTwitterLoggedInAlready()) {
							if (DataUtils.isConnectingToInternet(UpdateProfileActivity.this)) {
								new GetTwitterTokenTask(UpdateProfileActivity.this).execute();
								Log.i("Activity", "login");

							}
						} else {
							// user already logged into twitter
							showFacebookTwitterLogoutDialog(true);
						}
					}
				});
		initializeTwitter();
	}

	/**
	 * Creates a Twitter client with the stored consumer key and secret, and shows the saved user
	 * name if a login is already recorded.
	 */
	private void initializeTwitter() {
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(DataUtils.getTwitterConsumerKey(),
				DataUtils.getTwitterConsumerSecret());

		if (DataUtils.isTwitterLoggedInAlready()) {
			twitterUserNameTv.setText(DataUtils.getTwitterUserName());
		}
	}

	private void setFacebookUserDetail(AccessToken accessToken) {
		try {
			// Asks the Graph API for only id and name, and shows the name when the reply arrives.
			// A reply without a name is logged and leaves the label unchanged, and so does a
			// failed request, which has no reply object.
			GraphRequest request = GraphRequest.newMeRequest(accessToken,
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object,
								GraphResponse response) {
							try {
								if (object != null) {
									facebookUserNameTv.setText(object
											.getString("name"));
								}
							} catch (JSONException ex) {
								ex.printStackTrace();
							}

						}
					});
			Bundle parameters = new Bundle();
			parameters.putString("fields", "id,name");
			request.setParameters(parameters);
			request.executeAsync();
		} catch (Exception ex) {
			MyLog.e(TAG, ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * Show Date picker
	 */
	private void showDateDialog() {
		// The picker opens at the date held in c and cannot be dismissed by tapping outside. A
		// chosen date is written back into c and shown through resetDate.
		DatePickerDialog dpl = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, monthOfYear);
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						resetDate();
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dpl.setCancelable(false);
		dpl.show();
	}

	/**
	 * Set date
	 */
	private void resetDate() {
		// Formats c into three labels: a two-digit day (day 5 shows as 05), the month's short name
		// in the default locale, and a four-digit year.
		String dateFormatTxt = "dd";
		SimpleDateFormat simple = new SimpleDateFormat(dateFormatTxt);
		String date = simple.format(c.getTime());

		dateFormatTxt = "MMM";
		simple = new SimpleDateFormat(dateFormatTxt);
		String month = simple.format(c.getTime());

		dateFormatTxt = "yyyy";
		simple = new SimpleDateFormat(dateFormatTxt);
		String year = simple.format(c.getTime());

		((TextView) findViewById(R.id.month_label)).setText(month);
		((TextView) findViewById(R.id.day_label)).setText(date);
		((TextView) findViewById(R.id.year_label)).setText(year);
	}

	/**
	 * Builds a centered, non-cancelable confirm dialog. The word userName in the layout's message
	 * text is replaced with the shown Twitter or Facebook name; for Facebook the replacement
	 * happens only when a token exists. OK logs out of the chosen service and clears its label,
	 * and both buttons close the dialog.
	 */
	private void showFacebookTwitterLogoutDialog(final boolean isTwitter) {
		final Dialog pDialog = new Dialog(UpdateProfileActivity.this,
				R.style.Dialog);

		LayoutInflater inflater = (LayoutInflater) UpdateProfileActivity.this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				R.layout.dialog_logout_from_twitter_or_facebook, null);

		TextView messageTv = (TextView) layout.findViewById(R.id.dialog_message);
		if (isTwitter) {
			messageTv.setText(messageTv
					.getText()
					.toString()
					.replace("userName",
							twitterUserNameTv.getText().toString()));
		} else {
			if(facebookAccessToken!=null){
				messageTv.setText(messageTv
						.getText()
						.toString()
						.replace("userName",
								facebookUserNameTv.getText().toString()));
			}
		}

		Button okDialogButton = (Button) layout.findViewById(R.id.positiveButton);
		okDialogButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isTwitter) {
							logoutFromTwitter();
						} else {
							LoginManager.getInstance().logOut();
							facebookUserNameTv.setText("");
						}
						pDialog.dismiss();

					}
				});

		Button cancelDialogButton = (Button) layout.findViewById(R.id.negativeButton);
		cancelDialogButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pDialog.dismiss();

					}
				});

		// The width is 300 dp converted to pixels; on a display with density 2 that is 600 px. The
		// height wraps its content.
		pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
						getResources().getDisplayMetrics()),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		pDialog.getWindow().setGravity(Gravity.CENTER);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	/**
	 * Clears the stored Twitter login through DataUtils, then empties the name label. A failure is
	 * logged and the label is left as it was.
	 */
	private void logoutFromTwitter() {
		try {
			DataUtils.logoutFromTwitter();
			twitterUserNameTv.setText("");
		} catch (Exception ex) {
			MyLog.e(TAG, ex.getLocalizedMessage(), ex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding here lets the login button's registered callback receive the Facebook login
		// result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the tracker created in initiliazeView.
		facebookAccessTokenTracker.stopTracking();
	}
	
	/**
	 * Shows a Twitter user's name in the label; a null name is shown as the text "null" by
	 * String.valueOf.
	 */
	public void callBackDataFromAsyncTask(User user){
		twitterUserNameTv.setText(String.valueOf(user.getName()));
	}
}
