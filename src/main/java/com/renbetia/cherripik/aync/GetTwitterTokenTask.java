/*
 * Two chained AsyncTasks share one Twitter client. doInBackground sets the consumer key and
 * fetches a request token and its sign-in URL, and onPostExecute opens that URL in a WebView
 * dialog. The WebViewClient watches each finished page for a verifier and then starts
 * AccessTokenGet. The twitter and requestToken fields carry state from the first step to the
 * second, so both must run on the same outer instance in that order. Every failure ends in a
 * toast, not a thrown exception.
 */
package com.renbetia.cherripik.aync;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.activity.UpdateProfileActivity;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in for UpdateProfileActivity: gets a request token, lets the user sign in on
 * Twitter's page in a WebView dialog, trades the verifier from the callback URL for an access
 * token, stores it, and hands the signed-in user to callBackDataFromAsyncTask.
 */
public class GetTwitterTokenTask extends AsyncTask<String, String, String> {
	private static String TAG = GetTwitterTokenTask.class.getSimpleName();
	/**
	 * Used for the dialogs and toasts, and cast to UpdateProfileActivity for the callback, so it
	 * must be that activity.
	 */
	private Context mContext;
	private Twitter twitter;
	/**
	 * The verifier only works with this request token, so AccessTokenGet passes it back to the
	 * same client that made it.
	 */
	private RequestToken requestToken;
	private Dialog auth_dialog;
	private ProgressDialog progress;

	public GetTwitterTokenTask(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(String... args) {
		String oauth_url = null;
		try {
			// A fresh client on each run, so no token from an earlier instance is in play.
			twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(DataUtils.getTwitterConsumerKey(), DataUtils.getTwitterConsumerSecret());
			requestToken = twitter.getOAuthRequestToken();
			oauth_url = requestToken.getAuthorizationURL();
		} catch (TwitterException e) {
			// Only TwitterException is caught; oauth_url then stays null and onPostExecute shows
			// the error toast instead of the dialog.
			MyLog.e(TAG, e.getMessage(), e);
		}
		return oauth_url;
	}

	@Override
	protected void onPostExecute(String oauth_url) {
		if (oauth_url == null) {
			Toast.makeText(mContext, "Sorry !, Network Error or Invalid Credentials", Toast.LENGTH_SHORT).show();
			return;
		}
		auth_dialog = new Dialog(mContext);
		auth_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		auth_dialog.setContentView(R.layout.dialog_twitter);
		WebView web = (WebView) auth_dialog.findViewById(R.id.webv);

		// JavaScript is turned on so the sign-in page can run its scripts inside the WebView.
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			// The callback page can finish loading more than once; the verifier is used once.
			boolean authComplete = false;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// For example, a callback URL with ?oauth_token=x&oauth_verifier=y yields y; the
				// dialog is closed before the exchange starts.
				if (url.contains("oauth_verifier") && authComplete == false) {
					authComplete = true;
					String oauth_verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					auth_dialog.dismiss();
					new AccessTokenGet().execute(oauth_verifier);
				} else if (url.contains("denied")) {
					auth_dialog.dismiss();
					Toast.makeText(mContext, "Sorry !, Permission Denied", Toast.LENGTH_SHORT).show();
				}
			}
		});
		web.loadUrl(oauth_url);

		auth_dialog.show();
		// This is set after show. A back press or outside touch then closes the dialog, and no
		// further task runs.
		auth_dialog.setCancelable(true);
	}

	/**
	 * Trades args[0], the verifier, for the access token and reads the signed-in user with it.
	 */
	private class AccessTokenGet extends AsyncTask<String, String, User> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is kept in the outer field so onPostExecute can dismiss the same
			// one.
			progress = new ProgressDialog(mContext);
			progress.setMessage("Fetching Data ...");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected User doInBackground(String... args) {
			User user = null;
			try {
				// The access token also becomes the one this twitter instance signs with.
				AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, args[0]);
				// Token and secret are stored before verifyCredentials, so they stay saved even
				// when that call fails and null is returned.
				DataUtils.preserveTwitterAccessToken(accessToken.getToken());
				DataUtils.preserveTwitterAccessTokenSecret(accessToken.getTokenSecret());
				user = twitter.verifyCredentials();
				DataUtils.preserveTwitterUserName(user.getName());
			} catch (TwitterException e) {
				MyLog.e(TAG, e.getMessage(), e);
			}
			return user;
		}

		@Override
		protected void onPostExecute(User user) {
			// Dismissed first on both the success and the failure path.
			progress.dismiss();
			if (user != null) {
				((UpdateProfileActivity) mContext).callBackDataFromAsyncTask(user);
			} else {
				Toast.makeText(mContext, "Sorry !, Network Error or Invalid Credentials", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
