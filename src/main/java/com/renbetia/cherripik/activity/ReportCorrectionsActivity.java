/*
 * Shows one brand location's details and lets the user tick correction checkboxes, the first of
 * which attaches the device's current position, then sends the report through
 * ReportCorrectionAsyncTask. Setup reads the BrandLocation and BrandWrapper intent extras to fill
 * the header. The first checkbox drives a location flow: a background polling thread reports back
 * through myHandler, which updates the spinner and toasts and re-checks the box on the main
 * thread. The shared gotoSettings flag carries a pending request across a trip to the system
 * location settings, so onResume can restart polling. Leaving with anything ticked asks whether to
 * send; call and directions dialogs hand off to the dialer and maps.
 */
package com.renbetia.cherripik.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.aync.ReportCorrectionAsyncTask;
import com.renbetia.cherripik.common.listener.IntegerResponseListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.component.DynamicImageView;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.BrandWrapper;

import im.delight.android.location.SimpleLocation;

import java.text.DecimalFormat;

public class ReportCorrectionsActivity extends BaseActivity {

	private static String TAG = ReportCorrectionsActivity.class.getSimpleName();
	private ListView listView1, listView2;
	private String[] items1 = null;
	private String[] items2 = null;

	private EditText message;
	private ImageView sendCorrectionsBtn;
	/**
	 * Set by user actions: true after the user taps Yes in the location settings dialog, false
	 * again once message 2 reports a fix. While true, each resume with location enabled restarts
	 * polling.
	 */
	private boolean[] checkedStates1;
	private boolean[] checkedStates2;
	/**
	 * Created at the end of onCreate. The checkbox listener reads it only on user taps, which come
	 * after onCreate returns. Updates start in onResume and stop in onPause.
	 */
	private SimpleLocation location;
	private boolean gotoSettings;
	/**
	 * Both are read without null checks throughout initiliazeView and the dialogs, so the
	 * launching intent must carry both extras.
	 */
	private BrandLocation selecetdBrandLocation;
	private BrandWrapper selectedBrandWrapper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corrections);

		gotoSettings = false;
		// The view setup in initiliazeView reads the intent extras and must run before any
		// listener can fire.
		DataUtils.setParentToucable(this, findViewById(R.id.corrections_root_layout));
		initiliazeView();
		findViewById(R.id.scrollview).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MyLog.i(this.getClass().getSimpleName(), "" + v.getId());
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View viewWithFocus = findViewById(R.id.corrections_root_layout);
				inputManager.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		CheckBox myLocationCheckBox = (CheckBox) findViewById(R.id.corrections_item1);
		myLocationCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MyLog.i(TAG, " myLocationCheckBox : " + buttonView.isChecked());
				// Unchecking needs no work. Each setChecked(false) below re-enters this listener
				// with isChecked false, so it does nothing further.
				if (buttonView.isChecked()) {
					if (location.hasLocationEnabled()) {
						// A location counts as not yet fixed when both latitude and longitude are
						// zero. The box is then unchecked again, so it only ends up checked
						// through message 2 once a fix arrives.
						if (location.getLatitude() == 0 && location.getLongitude() == 0) {
							startProcessOfGettingLocation();
							buttonView.setChecked((buttonView.isChecked()) ? false : true);
						}
					} else {
						// With location services off, the user is offered the settings screen and
						// the box is unchecked. If they go there, onResume picks up the request
						// through gotoSettings.
						showLocationSettingsDialog();
						buttonView.setChecked((buttonView.isChecked()) ? false : true);
					}
				}
			}
		});

		location = new SimpleLocation(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume");
		// Paired with endUpdates in onPause so the provider is only polled while the screen is
		// visible. The settings check follows so that returning from the settings screen uses the
		// freshly started updates.
		location.beginUpdates();
		checkLocationIfResumeFromSettingsScreen();
	}

	/**
	 * Created through the no-argument constructor during field initialisation, so it is bound to
	 * the main thread's looper. The polling thread posts plain what-codes here so all toasts,
	 * spinner changes and checkbox updates run on the UI thread. Codes: 0 polling started, 1 no
	 * fix before the timeout, 2 fix received.
	 */
	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showCustomRotatingImage();
				Toast.makeText(getApplicationContext(), "Please wait! getting location...", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				hideCustomRotatingImage();
				Toast.makeText(getApplicationContext(), "Location not received.", Toast.LENGTH_SHORT).show();
				break;

			case 2:
				hideCustomRotatingImage();
				Toast.makeText(getApplicationContext(), "Location received.", Toast.LENGTH_SHORT).show();
				CheckBox myLocationCheckBox = (CheckBox) findViewById(R.id.corrections_item1);
				// Re-enters the checkbox listener. With a fix the reset branch is skipped, so the
				// box stays checked.
				myLocationCheckBox.setChecked(true);
				gotoSettings = false;
				break;

			case 3:
				hideCustomRotatingImage();
				Toast.makeText(getApplicationContext(), "Request time out.", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Posts message 0, then polls on a worker thread until a fix appears or the counter reaches
	 * the timeout, ending with message 2 or 1. Each call starts a new thread.
	 */
	private void startProcessOfGettingLocation() {
		try {
			myHandler.sendEmptyMessage(0);
			Thread locationTimer = new Thread() {
				public void run() {
					try {
						// The counter adds 100 per pass while each pass sleeps 50 ms. Reaching
						// 20000 takes 200 passes, about 10 seconds of real time. Because 20000 is
						// a multiple of 100, the counter lands exactly on timeout, so the equality
						// test below fires.
						long timer = 0, timeout = 20 * 1000;
						while (timer < timeout) {
							sleep(50);
							timer = timer + (100);
							try {
								// A fix is any non-zero coordinate. Jumping the counter to the
								// timeout makes this pass send the result and ends the loop,
								// because the while test then fails.
								if (location.hasLocationEnabled() && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
									timer = timeout;
								}
								if (timer == timeout) {
									if (location.hasLocationEnabled() && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
										myHandler.sendEmptyMessage(2);
									} else {
										myHandler.sendEmptyMessage(1);
									}
								}
							} catch (Exception e) {
							}
						}
					} catch (Exception e) {

					}
				}
			};
			locationTimer.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Only acts if the user was sent to settings. If location is still off, gotoSettings stays
	 * true and the next resume tries again.
	 */
	private void checkLocationIfResumeFromSettingsScreen() {
		try {
			if (gotoSettings) {
				if (location.hasLocationEnabled()) {
					startProcessOfGettingLocation();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		location.endUpdates();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		try {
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
	 * With nothing ticked it closes at once. Otherwise the save dialog decides, and both of its
	 * buttons finish the activity. The slide transition is requested in both branches.
	 */
	private void checkSelections() {
		try {
			if (isAnyOneSelected()) {
				showSaveReportCorrectionDialog();
			} else {
				finish();
			}
		} catch (Exception e) {
			MyLog.e(this.getClass().getSimpleName(), e.getMessage(), e);
		}
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	private void initiliazeView() {
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
		TextView rightTitle = (TextView) findViewById(R.id.right_title);
		rightTitle.setVisibility(View.VISIBLE);
		rightTitle.setText(getString(R.string.right_title_send_text));
		// The title bar's right text acts as the send button.
		rightTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCorrectionsToServer();
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			selecetdBrandLocation = (BrandLocation) getIntent().getSerializableExtra("selecetdBrandLocation");
			selectedBrandWrapper = (BrandWrapper) getIntent().getSerializableExtra("selectedBrandWrapper");
		}
		message = (EditText) findViewById(R.id.info_message_et);
		message.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Because && binds tighter than ||, this matches either an Enter key event or the
				// Done action. It only logs, and returning false lets the default editor handling
				// continue.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
					MyLog.i(TAG, "Enter pressed");
				}
				return false;
			}
		});
		findViewById(R.id.callnow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCallDialog();
			}
		});
		// The directions button is shown only with a here-now location. showDirectionsDialog
		// therefore runs only when that location exists.
		if (getDataContainer().getHereNowLocation() != null) {
			findViewById(R.id.getdirections).setVisibility(View.VISIBLE);
			findViewById(R.id.getdirections).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDirectionsDialog();
				}
			});
		} else {
			findViewById(R.id.getdirections).setVisibility(View.INVISIBLE);
		}

		DecimalFormat df = new DecimalFormat("#.##");

		TextView bizDistance = (TextView) findViewById(R.id.biz_distance);
		if (getDataContainer().getHereNowLocation() != null) {
			// DataUtils.getDistancePos() of 0 selects miles; any other value selects kilometers.
			// The stored distance is shown as is, with no conversion.
			if (DataUtils.getDistancePos() == 0) {
				bizDistance.setText("" + selecetdBrandLocation.getDist() + " miles");
			} else {
				bizDistance.setText("" + selecetdBrandLocation.getDist() + " Kilometers");
			}
		} else {
			bizDistance.setVisibility(View.GONE);
		}

		TextView bizHours = (TextView) findViewById(R.id.biz_distance_in_hours);
		TextView bizHoursOpen = (TextView) findViewById(R.id.biz_hours_open);
		MyLog.i(TAG, "Hours Open : " + selecetdBrandLocation.getHoursOpen());
		if (selecetdBrandLocation.getHoursOpen() != null) {
			bizHoursOpen.setText(selecetdBrandLocation.getHoursOpen().toUpperCase());
			bizHours.setText(getResources().getString(R.string.hours_text).toString());
		} else {
			bizHoursOpen.setVisibility(View.GONE);
			findViewById(R.id.biz_distance_in_hours).setVisibility(View.GONE);
			// The distance/hours row is hidden when both of its texts are gone, for example with
			// no here-now location and no opening hours.
			if (findViewById(R.id.biz_distance).getVisibility() == View.GONE && findViewById(R.id.biz_hours_open).getVisibility() == View.GONE) {
				findViewById(R.id.distane_hour_parent).setVisibility(View.GONE);
			}
		}

		((TextView) findViewById(R.id.biz_name)).setText(selectedBrandWrapper.getTitle());

		TextView bizPhone = (TextView) findViewById(R.id.biz_phone);
		if ((selecetdBrandLocation.getPhone() != null)) {
			try {
				// Formats a plain digit string as a US-style number, e.g. "1234567890" becomes
				// "(123) 456-7890". A number shorter than six characters makes substring throw,
				// and the catch shows the raw value instead.
				String s = "(" + selecetdBrandLocation.getPhone().substring(0, 3) + ") " + selecetdBrandLocation.getPhone().substring(3, 6) + "-"
						+ selecetdBrandLocation.getPhone().substring(6, selecetdBrandLocation.getPhone().length());
				bizPhone.setText(s);
			} catch (Exception e) {
				MyLog.e("PickALocationAdapter", e.getMessage(), e);
				bizPhone.setText(selecetdBrandLocation.getPhone());
			}

		}

		TextView bizAddress1 = (TextView) findViewById(R.id.biz_address1);
		if (selecetdBrandLocation.getAddress1() != null && selecetdBrandLocation.getAddress1().trim().length() > 0) {
			bizAddress1.setText(selecetdBrandLocation.getAddress1());
		} else {
			bizAddress1.setVisibility(View.GONE);
		}

		TextView bizAddress1a = (TextView) findViewById(R.id.biz_address1a);
		if (selecetdBrandLocation.getAddress2() != null && selecetdBrandLocation.getAddress2().trim().length() > 0) {
			bizAddress1a.setText(selecetdBrandLocation.getAddress2());
		} else {
			bizAddress1a.setVisibility(View.GONE);
		}
		TextView bizAddress2 = (TextView) findViewById(R.id.biz_address2);
		// City and state are shown only when both are present. Html.fromHtml lets any HTML
		// entities in them render as characters.
		if (selecetdBrandLocation.getCity() != null && selecetdBrandLocation.getState() != null) {
			bizAddress2.setText(Html.fromHtml(selecetdBrandLocation.getCity() + ", " + selecetdBrandLocation.getState()));
		}
		int resource = DataUtils.getBrandResourcePopupId(selectedBrandWrapper.getBrandId());
		// -1 means the brand has no popup banner, so the layout's default image stays.
		if (resource != -1) {
			((DynamicImageView) findViewById(R.id.pullup_banner)).setImageDrawable(getResources().getDrawable(resource));
		}
	}

	/**
	 * Sends only when at least one box is ticked; otherwise a toast asks for a selection. The
	 * listener finishes the activity on any response value, so the result is not checked here.
	 */
	private void sendCorrectionsToServer() {
		try {
			if (isAnyOneSelected()) {
				showCustomRotatingImage();
				ReportCorrectionAsyncTask task = new ReportCorrectionAsyncTask(getBaseContext());
				task.setResponseResultListener(new IntegerResponseListener() {
					@Override
					public void gotResponse(Integer response) {
						try {
							hideCustomRotatingImage();
							MyLog.i(TAG, "Response  : " + response);
							Toast.makeText(getApplicationContext(), getString(R.string.corrections_message), Toast.LENGTH_LONG).show();
							ReportCorrectionsActivity.this.finish();
							overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
						} catch (Exception e) {
						}
					}

				});
				// The task receives eleven strings in this order: location id, latitude,
				// longitude, one "1"/"0" flag for each of items 2 to 8, then the free-text
				// message. When the location box is unticked, both coordinates are sent as "0.0",
				// which is what "" + 0.00 yields.
				boolean isMyLocationChecked = ((CheckBox) findViewById(R.id.corrections_item1)).isChecked();
				// From Honeycomb on, execute runs tasks one at a time on a serial executor. The
				// thread pool executor lets this task run without waiting behind other AsyncTasks.
				// Older versions use plain execute, which already runs tasks in parallel.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + selecetdBrandLocation.getId(),
							"" + ((isMyLocationChecked) ? location.getLatitude() : 0.00),
							"" + ((isMyLocationChecked) ? location.getLongitude() : 0.00), ""
									+ ((((CheckBox) findViewById(R.id.corrections_item2)).isChecked()) ? 1 : 0), ""
									+ ((((CheckBox) findViewById(R.id.corrections_item3)).isChecked()) ? 1 : 0), ""
									+ ((((CheckBox) findViewById(R.id.corrections_item4)).isChecked()) ? 1 : 0), ""
									+ ((((CheckBox) findViewById(R.id.corrections_item5)).isChecked()) ? 1 : 0), ""
									+ ((((CheckBox) findViewById(R.id.corrections_item6)).isChecked()) ? 1 : 0), ""
									+ ((((CheckBox) findViewById(R.id.corrections_item7)).isChecked()) ? 1 : 0), ""
									+ ((((CheckBox) findViewById(R.id.corrections_item8)).isChecked()) ? 1 : 0), ""
									+ message.getText().toString());
				} else {

					task.execute("" + selecetdBrandLocation.getId(), "" + ((isMyLocationChecked) ? location.getLatitude() : 0.00),
							"" + ((isMyLocationChecked) ? location.getLongitude() : 0.00), ""
									+ ((((CheckBox) findViewById(R.id.corrections_item2)).isChecked()) ? 1 : 0), ""
									+ ((((CheckBox) findViewById(R.id.corrections_item3)).isChecked()) ? 1 : 0), ""
									+ ((((CheckBox) findViewById(R.id.corrections_item4)).isChecked()) ? 1 : 0), ""
									+ ((((CheckBox) findViewById(R.id.corrections_item5)).isChecked()) ? 1 : 0), ""
									+ ((((CheckBox) findViewById(R.id.corrections_item6)).isChecked()) ? 1 : 0), ""
									+ ((((CheckBox) findViewById(R.id.corrections_item7)).isChecked()) ? 1 : 0), ""
									+ ((((CheckBox) findViewById(R.id.corrections_item8)).isChecked()) ? 1 : 0), "" + message.getText().toString());
				}
			} else {
				Toast.makeText(getApplicationContext(), "Please select at least one item that needs correction.", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Always returns true. The return value is not used by the caller in this class.
	 */
	private boolean showLocationSettingsDialog() {
		final LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String text_message = getString(R.string.location_message);
		final Dialog pDialog = new Dialog(this, R.style.Dialog);
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = mInflater.inflate(R.layout.dialog_location_services, null);
		((TextView) layout.findViewById(R.id.text_message)).setText(text_message);
		Button dialogYesBtn = (Button) layout.findViewById(R.id.positiveButton);
		dialogYesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					SimpleLocation.openSettings(ReportCorrectionsActivity.this);
					// Set after openSettings so that onResume, on the way back, knows to start
					// polling.
					gotoSettings = true;
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage(), e);
				}
				pDialog.dismiss();
			}
		});

		Button dialogCancelBtn = (Button) layout.findViewById(R.id.negativeButton);
		dialogCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pDialog.dismiss();
			}
		});
		// The width is 300 dp converted to pixels for the current screen, e.g. 600 px at a density
		// of 2.0. The same sizing is used by each dialog in this class.
		pDialog.addContentView(layout, new LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()),
				LayoutParams.WRAP_CONTENT));
		pDialog.getWindow().setGravity(Gravity.CENTER);
		pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// The dialog cannot be dismissed by back or outside touches, so one of its buttons must be
		// tapped.
		pDialog.setCancelable(false);
		pDialog.show();
		return true;
	}

	/**
	 * A short-circuit OR over the eight checkboxes, including the location box. It is true as soon
	 * as any one is ticked.
	 */
	private boolean isAnyOneSelected() {
		return ((CheckBox) findViewById(R.id.corrections_item1)).isChecked() || ((CheckBox) findViewById(R.id.corrections_item2)).isChecked()
				|| ((CheckBox) findViewById(R.id.corrections_item3)).isChecked() || ((CheckBox) findViewById(R.id.corrections_item4)).isChecked()
				|| ((CheckBox) findViewById(R.id.corrections_item5)).isChecked() || ((CheckBox) findViewById(R.id.corrections_item6)).isChecked()
				|| ((CheckBox) findViewById(R.id.corrections_item7)).isChecked() || ((CheckBox) findViewById(R.id.corrections_item8)).isChecked();
	}

	private void showSaveReportCorrectionDialog() {
		final Dialog pDialog = new Dialog(this, R.style.Dialog);
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = mInflater.inflate(R.layout.dialog_save_corrections, null);
		Button dialogYesBtn = (Button) layout.findViewById(R.id.positiveButton);
		dialogYesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Sends, then closes this screen straight away. The response toast is still
					// shown through the application context.
					sendCorrectionsToServer();
					finish();
				} catch (Exception e) {

				}
				pDialog.dismiss();
			}
		});
		Button dialogCancelBtn = (Button) layout.findViewById(R.id.negativeButton);
		dialogCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining discards the selections and closes the screen without sending.
				finish();
				pDialog.dismiss();
			}
		});
		pDialog.addContentView(layout, new LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()),
				LayoutParams.WRAP_CONTENT));
		pDialog.getWindow().setGravity(Gravity.CENTER);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	private void showCallDialog() {
		try {
			MyLog.i(TAG, "***************number" + selecetdBrandLocation.getPhone());
			final Dialog pDialog = new Dialog(this, R.style.Dialog);
			LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = mInflater.inflate(R.layout.dialog_call, null);
			final TextView callTv = (TextView) layout.findViewById(R.id.call_number);
			final ProgressBar progressDialog = (ProgressBar) layout.findViewById(R.id.progress_bar);
			Button dialogYesBtn = (Button) layout.findViewById(R.id.positiveButton);
			Button dialogCancelBtn = (Button) layout.findViewById(R.id.negativeButton);
			// Yes stays disabled until a phone number is known. Without one the dialog only offers
			// Cancel.
			dialogYesBtn.setEnabled(false);
			dialogYesBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						// The view's tag holds the unformatted number set below, so the dial URI
						// gets the raw digits rather than the display text with brackets and a
						// dash.
						callIntent.setData(Uri.parse("tel:" + callTv.getTag()));
						startActivity(callIntent);
					} catch (Exception e) {
						MyLog.e(TAG, e.getMessage(), e);
					}
					pDialog.dismiss();
				}
			});
			dialogCancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pDialog.dismiss();
				}
			});
			pDialog.addContentView(layout, new LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()),
					LayoutParams.WRAP_CONTENT));
			pDialog.getWindow().setGravity(Gravity.CENTER);
			pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			pDialog.setCancelable(false);
			pDialog.show();
			progressDialog.setVisibility(View.GONE);
			if ((selecetdBrandLocation.getPhone() != null)) {
				String s = "(" + selecetdBrandLocation.getPhone().substring(0, 3) + ") " + selecetdBrandLocation.getPhone().substring(3, 6) + "-"
						+ selecetdBrandLocation.getPhone().substring(6, selecetdBrandLocation.getPhone().length());
				// Unlike the header, this formatting has no local catch. A short number is handled
				// by the outer catch, which logs it.
				callTv.setTag(selecetdBrandLocation.getPhone());
				callTv.setText(s);
				dialogYesBtn.setEnabled(true);
			} else {
				callTv.setText(getString(R.string.phone_not_found).toString());
			}
			callTv.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	private void showDirectionsDialog() {
		MyLog.i(TAG, "***************number " + selecetdBrandLocation.getPhone());
		final Dialog pDialog = new Dialog(this, R.style.Dialog);
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = mInflater.inflate(R.layout.dialog_directions, null);
		final TextView addressTv = (TextView) layout.findViewById(R.id.address);
		final ProgressBar progressDialog = (ProgressBar) layout.findViewById(R.id.progress_bar);
		Button dialogYesBtn = (Button) layout.findViewById(R.id.positiveButton);
		Button dialogCancelBtn = (Button) layout.findViewById(R.id.negativeButton);
		dialogYesBtn.setEnabled(false);
		dialogYesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Source coordinates fall back to 0,0 when no here-now location exists. Each
					// endpoint in the URL carries a label in parentheses: the here-now name for
					// the source and the brand title for the destination.
					double dlongtd = selecetdBrandLocation.getLon();
					double dlattd = selecetdBrandLocation.getLat();

					double slattd = 0;
					double slongtd = 0;
					if (getDataContainer().getHereNowLocation() != null) {
						slattd = getDataContainer().getHereNowLocation().getLat();
						slongtd = getDataContainer().getHereNowLocation().getLon();
					}
					MyLog.i(TAG, "getDataContainer().getHereNowLocation().getName() : " + getDataContainer().getHereNowLocation().getName());
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + slattd + "," + slongtd + " ("
							+ getDataContainer().getHereNowLocation().getName() + ")&daddr=" + dlattd + "," + dlongtd + " (" + selectedBrandWrapper.getTitle() + ")"));

					// Targets the Google Maps activity directly instead of offering an app
					// chooser. If that app is missing, startActivity throws
					// ActivityNotFoundException, which the catch logs, and the dialog still
					// closes.
					intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
					startActivity(intent);
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage(), e);
				}
				pDialog.dismiss();
			}
		});
		dialogCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pDialog.dismiss();
			}
		});
		pDialog.addContentView(layout, new LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()),
				LayoutParams.WRAP_CONTENT));
		pDialog.getWindow().setGravity(Gravity.CENTER);
		pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		pDialog.setCancelable(false);
		pDialog.show();
		progressDialog.setVisibility(View.GONE);
		// Shows a "From ... to ..." line when the here-now location has a name, otherwise a
		// generic current-location text followed by the brand title.
		if ((getDataContainer().getHereNowLocation().getName() != null)) {
			addressTv.setText("From " + getDataContainer().getHereNowLocation().getName() + "\nto " + selectedBrandWrapper.getTitle());
		} else {
			addressTv.setText(getString(R.string.from_current_loc_to_text).toString() + selectedBrandWrapper.getTitle());
		}
		dialogYesBtn.setEnabled(true);
		addressTv.setVisibility(View.VISIBLE);
	}
}
