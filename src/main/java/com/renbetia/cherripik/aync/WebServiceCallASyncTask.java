/*
 * Runs a call through the shared HttpClient on a background thread while optionally showing a
 * non-cancelable dialog with a spinning image. params holds a numeric request code, a method name
 * and an optional list of key=value pairs joined by '&', which become String PropertyInfo entries
 * passed to doCall. The dialog is created in onPreExecute only when showDialogWindow is true and
 * is dismissed in onPostExecute or onCancelled, whichever runs. setShowDialogWindow and setContext
 * take effect only if called before execute.
 */
package com.renbetia.cherripik.aync;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.util.HttpClient;
import com.renbetia.cherripik.common.util.MyLog;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Calls a web service through HttpClient, optionally showing a dialog
 * with a rotating image while the call runs.
 */
public class WebServiceCallASyncTask extends AsyncTask<String, Integer, Boolean> {
	private Context context = null;
	/**
	 * Defaults to true, so a dialog appears unless setShowDialogWindow(false) is called before
	 * execute.
	 */
	private boolean showDialogWindow = true;
	/**
	 * Set in onPreExecute and reset to null on dismissal, so the dismiss code in onPostExecute and
	 * onCancelled acts at most once.
	 */
	private Dialog pDialog ;
	
	public WebServiceCallASyncTask (Context context) {
		this.context = context;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result = Boolean.FALSE;
		try {
			ArrayList<PropertyInfo> headersWithValues = new ArrayList<PropertyInfo>();
			
			String requestCode = params[0];
			String methodName = params[1];
			
			String headers = params[2];
			// A null third parameter means no headers, and doCall gets an empty list.
			if (headers != null) {
				// headers come as key=value pairs separated by '&'
				String[] headersArray = headers.split("&");
				for (int i = 0; i < headersArray.length; i++) {
					// "user=ann&lang=en" yields two properties, user=ann and lang=en; "a=b=c"
					// keeps only "b" as the value, and a pair without '=' throws
					// ArrayIndexOutOfBoundsException, ending in false.
					String[] headerWithValue = headersArray[i].split("=");
					PropertyInfo headerProp = new PropertyInfo();        
					headerProp.setName(headerWithValue[0]);
					headerProp.setValue(headerWithValue[1]);
					headerProp.setType(String.class);
					headersWithValues.add(headerProp);
				}
			}
			
			// The method name is set on the shared client before doCall, which takes the request
			// code parsed to int; a non-numeric code throws and ends in false.
			HttpClient.getMyHttpClient().setMethodName(methodName);
			HttpClient.getMyHttpClient().doCall(Integer.parseInt(requestCode), headersWithValues);
			MyLog.i(this.getClass().getSimpleName(), ">After doCall called");
			// Reached only when parsing and doCall both finish without throwing.
			result = Boolean.TRUE;
		} catch (Exception e) {
			MyLog.e(this.getClass().getSimpleName(), e.getMessage(), e);
		}
		return result;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the dialog must also
		// be closed here.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		MyLog.i(this.getClass().getSimpleName(), "*******************************************onPostExecute");
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		MyLog.i(this.getClass().getSimpleName(), "*******************************************onPreExecute");
		if (showDialogWindow) {
			// The layout is inflated without a parent, so explicit width and height are passed to
			// addContentView.
			pDialog = new Dialog(context, R.style.Dialog);
        	LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	View layout = li.inflate(R.layout.dialog_rotating_image, null);
        	pDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        	pDialog.getWindow().setGravity(Gravity.CENTER);
        	pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        	// The user cannot close the dialog; only onPostExecute or onCancelled remove it.
        	pDialog.setCancelable(false);
        	pDialog.show();
        	
        	ImageView rotatingImage = (ImageView) pDialog.findViewById(R.id.rotatory_bg_image);
        	// One full turn, 0 to 360 degrees, every 1500 ms.
        	animate(0, 360, 1500, rotatingImage);
		}
	}
	
	/**
	 * Rotates the image around its centre, repeating endlessly.
	 */
	private void animate(double angleStart, double angleEnd, long animationDuration, ImageView rotatingImage) {
		RotateAnimation rotate = new RotateAnimation((float) angleStart, (float) angleEnd, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // INFINITE keeps the turn repeating until the view goes away; fillAfter holds the final
        // angle if the animation ends.
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(animationDuration);
        rotate.setFillEnabled(true);
        rotate.setFillAfter(true);
        
        rotatingImage.startAnimation(rotate);      
    }
	public Dialog getpDialog() {
		return pDialog;
	}
	public void setpDialog(Dialog pDialog) {
		this.pDialog = pDialog;
	}
	public boolean isShowDialogWindow() {
		return showDialogWindow;
	}
	public void setShowDialogWindow(boolean showDialogWindow) {
		this.showDialogWindow = showDialogWindow;
	}
	public void setContext(Context context) {
		this.context = context;
	}

}
