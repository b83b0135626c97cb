/*
 * Shows one brand location for rating. It reads the location and brand from the launching intent's
 * serializable extras and fills in the name, distance, hours, phone, address and banner, with call
 * and directions dialogs. A rating is the 1-based position of the checked child of RadioGroup1,
 * plus an optional comment. The send title and the leave dialog's yes button both post the
 * location id, rating and comment through RatingBizLocationAsyncTask. Its listener hides the
 * spinner, shows a toast and finishes. Back press and title back both go through checkSelections.
 * If the extras are absent, both fields stay null and the later dereferences throw.
 */
package com.renbetia.cherripik.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.aync.RatingBizLocationAsyncTask;
import com.renbetia.cherripik.common.listener.BooleanResponseListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.component.DynamicImageView;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.BrandWrapper;

public class RateLocationActivity extends BaseActivity {

	private static String TAG = RateLocationActivity.class.getSimpleName();
	/**
	 * Set from the intent extras; it supplies the distance, hours, phone, address, the id sent
	 * with the rating and the directions destination.
	 */
	private BrandLocation selectedBrandLocation;
	private EditText message;
	/**
	 * Supplies the title shown on screen and passed to maps, and the brand id used to pick the
	 * banner drawable.
	 */
	private BrandWrapper selectedBrandWrapper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_location);
		DataUtils.setParentToucable(this,
				findViewById(R.id.rate_location_root_layout));
		// Must follow setContentView, because every view lookup inside it needs the inflated
		// layout.
		initiliazeView();
		((ScrollView) findViewById(R.id.scrollview))
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, final MotionEvent event) {
						MyLog.i(getClass().getSimpleName(), v.getId() + "");
						// Hides the soft keyboard on any touch of the scroll view, so the comment
						// field's keyboard goes away when the user scrolls or taps outside it.
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager
								.hideSoftInputFromWindow(
										findViewById(R.id.rate_location_root_layout)
												.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
						// Returning false leaves the event unconsumed, so the scroll view still
						// gets it and scrolls.
						return false;
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume");

	}

	@Override
	public void onBackPressed() {
		try {
			// super is not called, so the back key only leaves through checkSelections, by
			// finishing or by the send dialog.
			checkSelections();
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onTitleBackClick(View v) {
		try {
			checkSelections();
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * If a rating or comment exists, this asks whether to send before leaving; otherwise it
	 * finishes at once. The slide transition is applied in both branches, even when the dialog
	 * keeps the activity open.
	 */
	private void checkSelections() {
		try {
			if (isAnyOneSelected()) {
				showSendRatingDialog();
			} else {
				finish();
			}
		} catch (Exception e) {
			MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
		}

		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	private void initiliazeView() {
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
		final TextView rightTitle = (TextView) findViewById(R.id.right_title);
		rightTitle.setVisibility(View.VISIBLE);
		rightTitle.setText(getString(R.string.right_title_send_text));
		rightTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendRatingToServer();
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			selectedBrandLocation = (BrandLocation) getIntent()
					.getSerializableExtra("selectedBrandLocation");
			selectedBrandWrapper = (BrandWrapper) getIntent()
					.getSerializableExtra("selectedBrandWrapper");
		}
		ImageView callNow = (ImageView) findViewById(R.id.callnow);
		callNow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCallDialog();
			}
		});
		// The directions icon appears only when a current location is known, because
		// showDirectionsDialog reads that location's name and coordinates.
		if (getDataContainer().getHereNowLocation() != null) {
			((ImageView) findViewById(R.id.getdirections))
					.setVisibility(View.VISIBLE);
			ImageView getDirections = (ImageView) findViewById(R.id.getdirections);
			getDirections.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDirectionsDialog();
				}
			});
		} else {
			((ImageView) findViewById(R.id.getdirections))
					.setVisibility(View.INVISIBLE);
		}

		TextView bizDistance = (TextView) findViewById(R.id.biz_distance);

		if (getDataContainer().getHereNowLocation() != null) {
			// Only the unit label is chosen here; getDist is shown as given. Position 0 gives
			// "miles" and any other value gives "Kilometers".
			if (DataUtils.getDistancePos() == 0) {
				bizDistance.setText(selectedBrandLocation.getDist()
						+ " miles");
			} else {
				bizDistance.setText(selectedBrandLocation.getDist()
						+ " Kilometers");
			}

		} else {
			bizDistance.setVisibility(View.GONE);
		}
		TextView bizHours = (TextView) findViewById(R.id.biz_distance_in_hours);

		// Time Open :
		TextView bizHoursOpen = (TextView) findViewById(R.id.biz_hours_open);
		MyLog.i(TAG,
				"Hours Open : "
						+ selectedBrandLocation.getHoursOpen());
		// With no hours, both hour views are hidden, and the whole row is hidden too if the
		// distance view was already gone because there was no current location.
		if (selectedBrandLocation.getHoursOpen() != null) {
			bizHoursOpen.setText(selectedBrandLocation
					.getHoursOpen().toUpperCase());
			bizHours.setText(getResources().getString(R.string.hours_text));
		} else {
			bizHoursOpen.setVisibility(View.GONE);
			((TextView) findViewById(R.id.biz_distance_in_hours))
					.setVisibility(View.GONE);
			// biz_hours_open was just set to GONE, so this test in effect checks only whether the
			// distance view is gone.
			if (((TextView) findViewById(R.id.biz_distance)).getVisibility() == View.GONE
					&& ((TextView) findViewById(R.id.biz_hours_open))
							.getVisibility() == View.GONE) {
				((LinearLayout) findViewById(R.id.distane_hour_parent))
						.setVisibility(View.GONE);
			}
		}
		TextView title = (TextView) findViewById(R.id.biz_name);
		title.setText(selectedBrandWrapper.getTitle());
		TextView bizPhone = (TextView) findViewById(R.id.biz_phone);
		if (selectedBrandLocation.getPhone() != null) {
			try {
				// Splits the digits as 3, 3 and the rest, so "5551234567" becomes "(555)
				// 123-4567". Input shorter than six characters throws
				// StringIndexOutOfBoundsException, and the catch shows the raw number instead.
				String phoneText = "("
						+ selectedBrandLocation.getPhone().substring(0, 3)
						+ ") "
						+ selectedBrandLocation.getPhone().substring(3,6)
						+ "-"
						+ selectedBrandLocation.getPhone().substring(6,
								selectedBrandLocation.getPhone().length());
				bizPhone.setText(phoneText);
			} catch (Exception e1) {
				MyLog.e("PickALocationAdapter", e1.getMessage(), e1);
				bizPhone.setText(selectedBrandLocation
						.getPhone());
			}

		}

		// Address Part
		TextView bizAddress1 = (TextView) findViewById(R.id.biz_address1);
		// An address line that is blank after trimming is hidden, not shown as an empty row.
		if (selectedBrandLocation.getAddress1() != null
				&& selectedBrandLocation.getAddress1().trim().length() > 0) {
			bizAddress1.setText(selectedBrandLocation
					.getAddress1());

		} else {
			bizAddress1.setVisibility(View.GONE);
		}
		TextView bizAddress1a = (TextView) findViewById(R.id.biz_address1a);
		if (selectedBrandLocation.getAddress2() != null
				&& selectedBrandLocation.getAddress2().trim().length() > 0) {
			bizAddress1a.setText(selectedBrandLocation
					.getAddress2());
		} else {
			bizAddress1a.setVisibility(View.GONE);
		}
		TextView bizAddress2 = (TextView) findViewById(R.id.biz_address2);
		// City and state go through Html.fromHtml, so any markup in them is rendered. If either is
		// null, the view keeps its layout text.
		if (selectedBrandLocation.getCity() != null
				&& selectedBrandLocation.getState() != null) {
			bizAddress2.setText(Html.fromHtml(selectedBrandLocation.getCity()
					+ ", " + selectedBrandLocation.getState()));
		}

		// Setting brand icon
		int resourceId = DataUtils
				.getBrandResourcePopupId(selectedBrandWrapper
						.getBrandId());
		// -1 means no banner for this brand id, and the layout's default image stays.
		if (resourceId != -1) {
			((DynamicImageView) findViewById(R.id.pullup_banner))
					.setImageDrawable(getResources().getDrawable(resourceId));
		}

		TextView rateLocationText = (TextView) findViewById(R.id.rate_locations_text2);
		rateLocationText.setText(selectedBrandWrapper.getTitle());
	}

	/**
	 * Validates, shows the spinner, builds the task and its listener, then starts the task with
	 * the location id, rating index and comment.
	 */
	private void sendRatingToServer() {

		try {

			if (isAnyOneSelected()) {

				showCustomRotatingImage();
				RatingBizLocationAsyncTask ratingTask = new RatingBizLocationAsyncTask(
						getBaseContext());
				// The response value is only logged; any response shows the rating toast and
				// closes the screen with the slide transition.
				ratingTask.setResponseResultListener(new BooleanResponseListener() {
					@Override
					public void gotResponse(Boolean response) {
						try {
							hideCustomRotatingImage();
							MyLog.i(TAG, "Response  : " + response);
							Toast.makeText(getApplicationContext(),
									getString(R.string.rating_message),
									Toast.LENGTH_LONG).show();
							finish();
							overridePendingTransition(
									R.anim.slide_in_from_left,
									R.anim.slide_out_to_right);
						} catch (Exception e) {

						}

					}

				});

				// When nothing is checked, getCheckedRadioButtonId is -1, findViewById(-1) gives
				// null, indexOfChild(null) is -1, and so idx is 0. With the third child checked,
				// the index is 2 and idx is 3.
				int radioButtonID = ((RadioGroup) findViewById(R.id.RadioGroup1))
						.getCheckedRadioButtonId();
				View radioButton = ((RadioGroup) findViewById(R.id.RadioGroup1))
						.findViewById(radioButtonID);
				int idx = ((RadioGroup) findViewById(R.id.RadioGroup1))
						.indexOfChild(radioButton) + 1;
				MyLog.i(TAG, "idx : " + idx);
				if (idx > 0
						|| !((EditText) findViewById(R.id.rating_comments_et))
								.getText().toString().trim()
								.equalsIgnoreCase("")) {

					// All three params are strings: the location id, the 1-based rating (0 when
					// there is only a comment) and the untrimmed comment text.
					String[] params = new String[] {
							selectedBrandLocation.getId() + "",
							idx + "",
							((EditText) findViewById(R.id.rating_comments_et))
									.getText().toString() };

					// From Honeycomb on, the task runs on the shared thread pool rather than the
					// serial default executor; older platforms already run AsyncTasks in parallel
					// with execute.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						ratingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								params);
					else
						ratingTask.execute(params);
				} else {

					Toast.makeText(getApplicationContext(),
							"Please rate or add a comment before sending!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please rate or add a comment before sending!",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}

	}

	private boolean isAnyOneSelected() {
		int radioButtonID = ((RadioGroup) findViewById(R.id.RadioGroup1))
				.getCheckedRadioButtonId();
		View radioButton = ((RadioGroup) findViewById(R.id.RadioGroup1))
				.findViewById(radioButtonID);
		// 1-based position of the checked rating; 0 when nothing is checked
		int idx = ((RadioGroup) findViewById(R.id.RadioGroup1))
				.indexOfChild(radioButton) + 1;
		MyLog.i(TAG, "idx : " + idx);
		// True when a rating is checked or the comment is non-blank after trimming; a comment of
		// only spaces counts as empty.
		if (idx > 0
				|| !((EditText) findViewById(R.id.rating_comments_et))
						.getText().toString().trim().equalsIgnoreCase("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * this method is used to show dialog
	 * 
	 */
	private void showSendRatingDialog() {

		// Yes starts the send and then finishes immediately, without waiting for the task's
		// response. Cancel finishes without sending.
		final Dialog pDialog = new Dialog(this, R.style.Dialog);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.dialog_send_rating, null);
		Button dialogYesBtn = (Button) layout
				.findViewById(R.id.positiveButton);
		dialogYesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					sendRatingToServer();

					finish();
				} catch (Exception e) {

				}

				pDialog.dismiss();

			}
		});

		Button dialogCancelBtn = (Button) layout
				.findViewById(R.id.negativeButton);
		dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
				pDialog.dismiss();

			}
		});
		// The 300 is converted from dp to pixels with the display metrics, so the dialog width is
		// the same physical size on any density; the height wraps the content.
		pDialog.addContentView(layout, new LayoutParams((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources()
						.getDisplayMetrics()), LayoutParams.WRAP_CONTENT));
		pDialog.getWindow().setGravity(Gravity.CENTER);
		// The dialog cannot be cancelled, so back and outside touches cannot dismiss it, and the
		// user must pick one of the buttons.
		pDialog.setCancelable(false);
		pDialog.show();

	}

	/**
	 * Yes stays disabled until a phone number has been placed in the call view's tag. The tag
	 * holds the raw digits used to build the tel: URI, and ACTION_DIAL opens the dialer without
	 * placing the call.
	 */
	private void showCallDialog() {
		try {
			MyLog.i(TAG, "***************number"
					+ selectedBrandLocation.getPhone());
			final Dialog pDialog = new Dialog(this, R.style.Dialog);
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = layoutInflater.inflate(R.layout.dialog_call, null);
			final TextView callTv = (TextView) layout
					.findViewById(R.id.call_number);
			ProgressBar progressDialog = (ProgressBar) layout
					.findViewById(R.id.progress_bar);
			Button dialogYesBtn = (Button) layout
					.findViewById(R.id.positiveButton);
			Button dialogCancelBtn = (Button) layout
					.findViewById(R.id.negativeButton);
			dialogYesBtn.setEnabled(false);
			dialogYesBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent
								.setData(Uri.parse("tel:" + callTv.getTag()));
						startActivity(callIntent);
					} catch (Exception e) {
						MyLog.e(TAG, e.getMessage(), e);
					}
					pDialog.dismiss();
				}
			});

			dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pDialog.dismiss();
				}
			});
			pDialog.addContentView(layout, new LayoutParams((int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
							getResources().getDisplayMetrics()),
					LayoutParams.WRAP_CONTENT));
			pDialog.getWindow().setGravity(Gravity.CENTER);
			pDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			pDialog.setCancelable(false);
			pDialog.show();

			// The number is already on hand, so the progress bar is hidden right after show().
			progressDialog.setVisibility(View.GONE);

			if (selectedBrandLocation.getPhone() != null) {
				// This has no catch of its own. A number shorter than six characters throws to the
				// outer catch after show(), so the dialog stays up with Yes disabled.
				String phoneText = "("
						+ selectedBrandLocation.getPhone().substring(0, 3)
						+ ") "
						+ selectedBrandLocation.getPhone().substring(3, 6)
						+ "-"
						+ selectedBrandLocation.getPhone().substring(6,
								selectedBrandLocation.getPhone().length());
				callTv.setTag(selectedBrandLocation.getPhone());
				callTv.setText(phoneText);
				dialogYesBtn.setEnabled(true);
			} else {
				callTv.setText(getString(R.string.phone_not_found));
			}
			callTv.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Opens only from the directions icon, which initiliazeView shows only when a current location
	 * exists. The label below reads that location's name without a null check.
	 */
	private void showDirectionsDialog() {
		MyLog.i(TAG,
				"***************number "
						+ selectedBrandLocation.getPhone());
		final Dialog pDialog = new Dialog(this, R.style.Dialog);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater
				.inflate(R.layout.dialog_directions, null);
		TextView addressTv = (TextView) layout.findViewById(R.id.address);
		ProgressBar progressDialog = (ProgressBar) layout
				.findViewById(R.id.progress_bar);

		Button dialogYesBtn = (Button) layout
				.findViewById(R.id.positiveButton);
		Button dialogCancelBtn = (Button) layout
				.findViewById(R.id.negativeButton);
		dialogYesBtn.setEnabled(false);
		dialogYesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					double dlongtd = selectedBrandLocation.getLon();
					double dlattd = selectedBrandLocation.getLat();

					// The start coordinates default to 0,0 if the current location is gone by the
					// time of the click.
					double slattd = 0;
					double slongtd = 0;

					if (getDataContainer().getHereNowLocation() != null) {
						slattd = getDataContainer().getHereNowLocation()
								.getLat();
						slongtd = getDataContainer().getHereNowLocation()
								.getLon();
					}

					MyLog.i(TAG,
							"getDataContainer().getHereNowLocation().getName() : "
									+ getDataContainer()
											.getHereNowLocation().getName());
					// Builds saddr as lat,lon followed by the encoded current-location name in
					// parentheses, and daddr the same way with the brand title. Uri.encode keeps
					// spaces and ampersands in the names from breaking the query.
					Intent i = new Intent(
							android.content.Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?saddr="
									+ slattd
									+ ","
									+ slongtd
									+ " ("
									+ Uri.encode(getDataContainer()
											.getHereNowLocation().getName())
									+ ")&daddr="
									+ dlattd
									+ ","
									+ dlongtd
									+ " ("
									+ Uri.encode(selectedBrandWrapper
											.getTitle()) + ")"));

					// Pins the intent to the Google Maps activity. If that activity is missing,
					// startActivity throws, the catch logs it and the dialog still closes.
					i.setComponent(new ComponentName(
							"com.google.android.apps.maps",
							"com.google.android.maps.MapsActivity"));
					startActivity(i);

				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage(), e);
				}
				pDialog.dismiss();
			}
		});

		dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pDialog.dismiss();
			}
		});
		pDialog.addContentView(layout, new LayoutParams((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources()
						.getDisplayMetrics()), LayoutParams.WRAP_CONTENT));
		pDialog.getWindow().setGravity(Gravity.CENTER);
		pDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		pDialog.setCancelable(false);
		pDialog.show();

		progressDialog.setVisibility(View.GONE);

		// Uses "From <name> to <title>" when the current location has a name, otherwise a string
		// resource followed by the title.
		if (getDataContainer().getHereNowLocation().getName() != null) {
			addressTv.setText("From "
					+ getDataContainer().getHereNowLocation().getName()
					+ "\nto " + selectedBrandWrapper.getTitle());
		} else {
			addressTv.setText(getString(R.string.from_current_loc_to_text) + selectedBrandWrapper.getTitle());

		}
		dialogYesBtn.setEnabled(true);
		addressTv.setVisibility(View.VISIBLE);
	}

}
