/*
 * Shows the splash layout for a timed interval and then opens HomeActivity, but only when Google
 * Play services are available. A background thread counts the interval and posts message 0 to the
 * main-thread handler, which starts the next screen; the thread then finishes this activity.
 * During onCreate the activity also starts device registration when no token is stored, and
 * creates a crash log file on external storage if none exists. A second path through the same
 * handler parses brands from a SOAP reply, saves them on a background task and then navigates.
 */
package com.renbetia.cherripik.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.aync.SendRegistrationAsyncTask;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.listener.LoginResponseListener;
import com.renbetia.cherripik.common.listener.MacroHttpListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.LoginResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class SplashActivity extends BaseActivity implements
		MacroHttpListener {
	private static String TAG = SplashActivity.class.getSimpleName();
	private ProgressDialog progressDialog;
	// Splash screen timer
	private int splashDisplayTime = 2000;
	/**
	 * Cleared by any key press, which ends the timer loop early and stops it from posting the
	 * navigation message.
	 */
	private boolean isSplashActive = true;
	/**
	 * Set in onPause and cleared in onResume; while true the timer loop keeps sleeping but its
	 * count does not grow.
	 */
	private boolean m_bPaused = false;

	/**
	 * Filled by responseReceived for request 600 and written to the database by BrandSaveTask.
	 */
	private ArrayList<BrandWrapper> brands = new ArrayList<BrandWrapper>();

	/**
	 * Request code passed to the Play services error dialog for recoverable errors.
	 */
	private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(getClass().getSimpleName(),
				"*********************************https://v2login.shopapp.example/login.asmx");
		// Runs before any of the DataUtils token reads further down.
		DataUtils.init(getApplicationContext());

		// When this is false, no layout is set, no timer starts and no registration runs;
		// checkPlayServices has already shown a recovery dialog or finished the activity.
		if (checkPlayServices()) {
			setContentView(R.layout.activity_splash);
			try {
				Thread splashTimer = new Thread() {
					public void run() {
						try {
							int ms = 0;
							// Each pass sleeps 50 ms but adds 100, so the count of 2000 is reached
							// after 20 unpaused passes, about one second of real time. Passes made
							// while paused add nothing.
							while (isSplashActive && (ms < splashDisplayTime)) {
								sleep(50);
								if (!m_bPaused)
									ms += 100;
							}
							// A key press during the wait clears the flag, so no navigation
							// message is sent.
							if (isSplashActive) {
								handler.sendEmptyMessage(0);
							}

						} catch (Exception e) {

						} finally {
							// Runs whether the wait completed, was cut short or threw, so the
							// splash activity always closes; any navigation was already queued as
							// message 0.
							finish();

						}
					}
				};
				splashTimer.start();

				MyLog.i(TAG, "Device Token : " + DataUtils.getDeviceToken());
				// Registration starts when the stored token is null, empty or a single space,
				// ignoring case.
				if (DataUtils.getDeviceToken() == null
						|| DataUtils.getDeviceToken().equalsIgnoreCase("")
						|| DataUtils.getDeviceToken().equalsIgnoreCase(" ")) {
					sendRegistrationToServer();
				}
				File logFile;
				StringBuilder log;
				String logString;
				// The log file lives in a CherriPik folder on external storage. It is created only
				// once, with a header line written in append mode; later launches leave it
				// untouched.
				logFile = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/CherriPik",
						ProjectConstants.CRASH_LOG_FILE_NAME);
				if (!logFile.exists()) {
					logFile.getParentFile().mkdirs();
					logFile.createNewFile();
					log = new StringBuilder();
					log.append("*******Crash Report*******");
					logString = log.toString();
					FileOutputStream fileOutputStream;
					fileOutputStream = new FileOutputStream(logFile, true);
					OutputStreamWriter outputWriter = new OutputStreamWriter(
							fileOutputStream);
					outputWriter.write("\n");
					outputWriter.write(logString);
					outputWriter.flush();
					outputWriter.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when the availability check reports SUCCESS; every other result returns
	 * false after showing a dialog or a toast.
	 */
	private boolean checkPlayServices() {
		boolean checkPlayServices = true;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				showErrorDialog(resultCode);
			} else {
				Toast.makeText(this, "This device is not supported.",
						Toast.LENGTH_LONG).show();
				finish();
			}
			checkPlayServices = false;
		}
		return checkPlayServices;
	}

	private void showErrorDialog(int code) {
		try {
			GooglePlayServicesUtil.getErrorDialog(code, SplashActivity.this,
					REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
		} catch (Exception e) {
			MyLog.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Handles messages on the main thread. Message 0 comes from the timer or from a -1 response
	 * and opens the home screen. Message 1 comes after brands are parsed and starts the save task.
	 * Message 2 comes from that task; it records that brands were saved, dismisses the dialog and
	 * navigates.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyLog.i(this.getClass().getSimpleName(), "message recieved");
				hideCustomRotatingImage();
				navigateToNextScreen();
				break;
			case 1:
				new BrandSaveTask().execute("");
				break;
			case 2:
				DataUtils.preserveBrandSave(true);
				progressDialog.dismiss();
				navigateToNextScreen();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * A response code of -1 goes straight to navigation. For request 600 with a non-null body,
	 * each property is parsed into a BrandWrapper and appended to brands. A null body or any other
	 * request id does nothing.
	 */
	@Override
	public void responseReceived(int requestId, SoapObject bodyObject,
			int responseCode) {
		if (responseCode == -1) {
			try {
				MyLog.i(getClass().getSimpleName(),
						"request code=-1 task will be cancel");

				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
			}
		} else if (requestId == 600) {
			if (bodyObject != null) {
				try {
					if (bodyObject != null
							&& bodyObject.getPropertyCount() > 0) {
						for (int i = 0; i < bodyObject.getPropertyCount(); i++) {
							BrandWrapper brand = new BrandWrapper();
							brand.parseFromSoapObject((SoapObject) bodyObject
									.getProperty(i));
							MyLog.i(getClass().getSimpleName(), " brand : "
									+ brand.toString());
							brands.add(brand);
						}
					} else {
						MyLog.i(TAG, "Response  bodyObject: " + null);
					}
					// Sent even when the body has no properties, so the save task still runs and
					// navigation follows.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
				}
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key ends the splash wait; the timer thread then finishes the activity without
		// navigating.
		isSplashActive = false;
		m_bPaused = false;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.i(this.getClass().getSimpleName(), "onPause");
		m_bPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(this.getClass().getSimpleName(), "onResume");
		m_bPaused = false;
	}

	/**
	 * 
	 * Navigate to the home screen
	 */
	private void navigateToNextScreen() {
		Intent mainActivtyIntent = new Intent(SplashActivity.this,
				HomeActivity.class);
		startActivity(mainActivtyIntent);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	/**
	 * Saves the collected brands through the user manager and database helper off the main thread.
	 */
	private class BrandSaveTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				CherriPikDataContainer.getDataContainer()
						.getUserManager()
						.saveBrands(
								CherriPikDataContainer.getDataContainer()
										.getDatabaseHelper(SplashActivity.this),
								brands);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Posted even when saving throws, so the flow still reaches message 2 and the home
			// screen.
			handler.sendEmptyMessage(2);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
	/**
	 * Starts the registration task with a single empty-string argument; the response listener
	 * ignores the result. On Honeycomb and later, execute() runs AsyncTasks one at a time, so the
	 * thread pool executor keeps this task from waiting behind others.
	 */
	private void sendRegistrationToServer() {
		try {

			SendRegistrationAsyncTask asynctask = new SendRegistrationAsyncTask(
					getBaseContext());
			asynctask
					.setResponseResultListener(new LoginResponseListener() {

						@Override
						public void gotResponse(LoginResponse loginResponse) {
						}
					});
			String[] googleRegistrationInfo = { "" };
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						googleRegistrationInfo);
			} else {
				asynctask.execute(googleRegistrationInfo);
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}
}
