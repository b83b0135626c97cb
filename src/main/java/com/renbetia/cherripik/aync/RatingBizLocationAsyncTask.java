/*
 * Sends a rating and a comment for a business location to a SOAP reporting service and reports the
 * service's yes-or-no answer to a listener on the UI thread. doInBackground converts the id and
 * the rating to integers, adds the comment text, attaches a device-token header from
 * buildAuthHeader and parses the reply as a boolean. onPostExecute passes that value to the
 * listener set through setResponseResultListener. A failure inside the try, from a malformed
 * number to a network error, ends as false.
 */
package com.renbetia.cherripik.aync;

import android.content.Context;
import android.os.AsyncTask;

import com.renbetia.cherripik.common.listener.BooleanResponseListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.component.CustomErrorReportSoapSerializationEnvelope;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class RatingBizLocationAsyncTask extends
		AsyncTask<String, Void, Boolean> {

	private Context mContext;

	private BooleanResponseListener responseResultListener;

	public RatingBizLocationAsyncTask(Context context) {
		this.mContext = context;

	}

	@Override
	protected Boolean doInBackground(String... params) {

		try {

			SoapObject request = new SoapObject("http://www.dealfinder.example/",
					"bizRating");
			PropertyInfo bizLocationId = new PropertyInfo();
			bizLocationId.setName("bizLocationId");
			// params[0] and params[1] must be decimal integers. A NumberFormatException here is
			// caught below, and the task answers false.
			bizLocationId.setValue(Integer.parseInt(params[0]));
			bizLocationId.setType(Integer.class);
			request.addProperty(bizLocationId);

			PropertyInfo rating = new PropertyInfo();
			rating.setName("rating");
			rating.setValue(Integer.parseInt(params[1]));
			rating.setType(Integer.class);
			request.addProperty(rating);

			PropertyInfo comments = new PropertyInfo();
			comments.setName("comments");
			// The comment text in params[2] is sent unchanged.
			comments.setValue(params[2]);
			comments.setType(String.class);
			request.addProperty(comments);
			
			

			CustomErrorReportSoapSerializationEnvelope envelope = new CustomErrorReportSoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setAddAdornments(false);
			envelope.implicitTypes = true;
			envelope.headerOut = new Element[1];
			// The header has to be on the envelope before the call, because serialization happens
			// only when the transport sends it.
			envelope.headerOut[0] = buildAuthHeader();
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(
					"https://v2reporting.dealfinder.example/reporting.asmx", 20000);
			// debug keeps the raw request and response text in requestDump and responseDump for
			// the two log lines that follow.
			androidHttpTransport.debug=true;
			androidHttpTransport.call("http://www.dealfinder.example/bizRating", envelope);
			MyLog.i(getClass().getSimpleName(), " RatingBizLocationAsyncTask :  request requestDump--- "
						+ androidHttpTransport.requestDump);
            MyLog.i(getClass().getSimpleName(), " RatingBizLocationAsyncTask :  request responseDump--- "
					+ androidHttpTransport.responseDump);
			
			// getResponse gives the first property of the reply body. The cast expects a plain
			// value; anything else throws, and the catch turns it into false.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			MyLog.i(getClass().getSimpleName(), " RatingBizLocationAsyncTask :  result --- "
					+ response);
			if(response != null)
			{
				// parseBoolean is true only for the text true, in any case. A reply of 1 or yes
				// gives false, the same result as an error.
				return Boolean.parseBoolean(response.toString());
			}
							
		} catch (Exception e) {
			MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean ratingResponse) {
		// Runs on the UI thread. The listener must be set before the task completes.
		responseResultListener.gotResponse(ratingResponse);
	}

	public BooleanResponseListener getResponseResultListener() {
		return responseResultListener;
	}

	public void setResponseResultListener(
			BooleanResponseListener responseResultListener) {
		this.responseResultListener = responseResultListener;
	}
	
	/**
	 * Builds the header element that carries the device token. If reading the token throws, the
	 * exception is swallowed and an empty header is sent.
	 */
	private Element buildAuthHeader() {
		Element header = new Element().createElement(null,
				"ErrorReporting:CherripikHeader");
		try {

			Element deviceToken = new Element().createElement(null,
					"ErrorReporting:deviceToken");
			deviceToken.addChild(Node.TEXT, DataUtils.getDeviceToken());
			header.addChild(Node.ELEMENT, deviceToken);
		} catch (Exception e) {

		}
		return header;
	}

}
