/*
 * Collects a feedback message and an email field, and sends both through FeedbackAsyncTask when
 * the device is online. A rotating image is shown until the listener reports back. Any non-null
 * response shows the feedback_message toast and closes the screen. A null response only hides the
 * image and leaves the screen open. The title back button and the system back key both go through
 * checkSelections. It closes the screen at once when both fields are blank, and otherwise asks for
 * confirmation in a dialog.
 */
package com.renbetia.cherripik.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.aync.FeedbackAsyncTask;
import com.renbetia.cherripik.common.listener.BooleanResponseListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;

public class FeedbackActivity extends BaseActivity {
	private static String TAG = FeedbackActivity.class.getSimpleName();
	private EditText emailEt;

	private EditText messageEt;

	private TextView sendFeedbackBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		DataUtils.setParentToucable(this, findViewById(R.id.send_feedback_root_layout));
		// Any touch on the scroll view hides the soft keyboard. Returning false leaves the touch
		// unconsumed, so the scroll view still scrolls.
		findViewById(R.id.scrollview).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MyLog.i(getClass().getSimpleName(), "" + v.getId());
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(findViewById(R.id.send_feedback_root_layout).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		initiliazeView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume");
	}

	private void initiliazeView() {
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
		messageEt = (EditText) findViewById(R.id.send_feedback_et);
		emailEt = (EditText) findViewById(R.id.send_feedback_email_et);
		sendFeedbackBtn = (TextView) findViewById(R.id.right_title);
		sendFeedbackBtn.setVisibility(View.VISIBLE);
		sendFeedbackBtn.setText(getString(R.string.right_title_send_text));
		sendFeedbackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message is trimmed before the check, so a message of only spaces gets the
				// toast and is not sent. The email field is not checked here.
				if (messageEt.getText().toString().trim().equalsIgnoreCase("")) {
					Toast.makeText(getApplicationContext(), "Please write some feedback message.", Toast.LENGTH_LONG).show();
				} else {
					sendFeedback();
				}
			}
		});
		messageEt.requestFocus();

	}

	private void sendFeedback() {
		try {
			// When offline, no task is started and no rotating image is shown; only the alert
			// dialog appears.
			if (DataUtils.isOnline(FeedbackActivity.this)) {
				showCustomRotatingImage();
				FeedbackAsyncTask feedbackAsyncTask = new FeedbackAsyncTask(getBaseContext());
				feedbackAsyncTask.setResponseResultListener(new BooleanResponseListener() {

					@Override
					public void gotResponse(Boolean response) {
						try {
							FeedbackActivity.this.hideCustomRotatingImage();
							MyLog.i(TAG, "Response  : " + response);
							// Only null is checked here, so a false result also shows the toast
							// and finishes the activity.
							if (response != null) {
								Toast.makeText(getApplicationContext(), getString(R.string.feedback_message), Toast.LENGTH_LONG).show();
								FeedbackActivity.this.finish();
								overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
							}
						} catch (Exception e) {

						}
					}
				});
				// Order matters to the task: the email goes at index 0 and the message at index 1.
				String[] params = { emailEt.getText().toString(), messageEt.getText().toString() };
				// From Honeycomb on, plain execute runs tasks one at a time on a shared serial
				// executor. The thread pool executor lets this task start without waiting behind
				// other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					feedbackAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				else
					feedbackAsyncTask.execute(params);
			} else {
				DataUtils.showSimpleAlertDialog(this, getString(R.string.error_dialog_header).toString(), getString(R.string.network_not_available).toString());
			}
		} catch (Exception e) {
			// If setup throws, the rotating image that may already be showing is hidden again.
			MyLog.e(TAG, e.getMessage(), e);
			FeedbackActivity.this.hideCustomRotatingImage();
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

	@Override
	public void onBackPressed() {
		try {
			checkSelections();
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	private void checkSelections() {
		try {
			// Both fields are trimmed. The screen closes immediately only when both are blank;
			// text in either field leads to the confirmation dialog.
			if (messageEt.getText().toString().trim().equalsIgnoreCase("")&&emailEt.getText().toString().trim().equalsIgnoreCase("")){
				finish();
			}else{
				
				showSaveFeedbackChangesDialog();
			}
		} catch (Exception e) {
			MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
		}

		// The transition is applied on both branches, even when the dialog keeps the activity
		// open.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	private void showSaveFeedbackChangesDialog() {
		// The positive button finishes the activity and discards the typed text. The negative
		// button only dismisses the dialog. Because the dialog is not cancelable, the user must
		// pick one of the two.
		final Dialog dialog = new Dialog(FeedbackActivity.this, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so its size comes from the LayoutParams given to
		// addContentView.
		View layout = inflater.inflate(R.layout.dialog_save_feedback_changes, null);
		Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					FeedbackActivity.this.finish();
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});
		Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// hide the dialog box
				dialog.dismiss();
			}
		});
		// The width is 300dp converted to pixels for the current screen density. For example, a
		// density of 2.0 gives 600 px. The height wraps the content.
		dialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCancelable(false);
		dialog.show();
	}
}
