/*
 * Sends a feedback message and the sender's email to a SOAP reporting service, and reports through
 * a BooleanResponseListener whether the service answered true. doInBackground builds the request
 * and adds a header carrying the device token from buildAuthHeader. It then calls the service and
 * turns any failure into false. onPostExecute hands the result to the listener, which must be set
 * before execute.
 */
package com.renbetia.cherripik.aync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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

public class FeedbackAsyncTask extends AsyncTask<String, Void, Boolean> {
	private Context mContext;
	private BooleanResponseListener responseResultListener;
	
	public FeedbackAsyncTask(Context context) {
		mContext = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			String NAMESPACE = "http://www.shop.example/";
			String SOAP_ACTION = "sendFeedback";
	
			SoapObject request = new SoapObject(NAMESPACE, SOAP_ACTION);
			/////// Adding request params starts
			PropertyInfo fromEmail = new PropertyInfo();
	        fromEmail.setName("fromEmail");
	        // params[0] is the sender's email and params[1] the feedback text.
	        fromEmail.setValue(params[0]);
	        fromEmail.setType(String.class);
	        request.addProperty(fromEmail);
	        
	        PropertyInfo feedback = new PropertyInfo();
	        feedback.setName("feedback");
	        feedback.setValue(params[1]);
	        feedback.setType(String.class);
	        request.addProperty(feedback);
	        
	        // The dotNet flag, no adornments and implicit types set how ksoap2 writes the body for
	        // a .NET service; the single header element carries the device token.
	        CustomErrorReportSoapSerializationEnvelope envelope = new CustomErrorReportSoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.dotNet = true;
	        envelope.setAddAdornments(false);
	        envelope.implicitTypes = true;
	        envelope.headerOut = new Element[1];
	        envelope.headerOut[0] = buildAuthHeader();
	        envelope.setOutputSoapObject(request);
	        
	        // The second argument is the timeout in milliseconds, 20 seconds here.
	        HttpTransportSE ht = new HttpTransportSE("https://v2reporting.shop.example/reporting.asmx", 20000);
	        // Debug keeps requestDump and responseDump. Only the response is logged below: the
	        // request holds the email, the feedback text and the device token.
	        ht.debug = true;
	        
	        // The SOAP action is the namespace joined to the method name.
	        ht.call(NAMESPACE+SOAP_ACTION, envelope);
			
	        Log.i(getClass().getSimpleName(), " FeedbackAsyncTask :  request sent");
	        Log.i(getClass().getSimpleName(), " FeedbackAsyncTask :  request responseDump--- "+ ht.responseDump);                                                                                                                                                                                                                     
			SoapPrimitive result_soap = (SoapPrimitive) envelope.getResponse();
			
			
			MyLog.i(getClass().getSimpleName(), " FeedbackAsyncTask :  result --- "+  result_soap);
			if (result_soap != null)
	        {
				// parseBoolean returns true only for "true" in any case; any other text gives
				// false. A response that is not a primitive makes the cast throw, and the catch
				// turns that into false as well.
				return Boolean.parseBoolean(result_soap.toString());
	        }
		} catch (Exception ex) {
			MyLog.e(this.getClass().getSimpleName(), ex.getMessage(), ex);
		}
		
		return false;
	}

	
	
	@Override
	protected void onPostExecute(Boolean feedbackSent) {
		// Runs on the UI thread; a null listener throws here.
		responseResultListener.gotResponse(feedbackSent);
	}

	public BooleanResponseListener getResponseResultListener() {
		return responseResultListener;
	}

	public void setResponseResultListener(
			BooleanResponseListener responseResultListener) {
		this.responseResultListener = responseResultListener;
	}
	
	private Element buildAuthHeader() {
        // The prefixed name is written as given, with no namespace. If reading the device token
        // throws, the header is sent without the token element.
        Element header = new Element().createElement(null, "ErrorReporting:CherripikHeader");

        try {
            Element deviceToken = new Element().createElement(null, "ErrorReporting:deviceToken");
            deviceToken.addChild(Node.TEXT, DataUtils.getDeviceToken());
            header.addChild(Node.ELEMENT, deviceToken);
        } catch (Exception e) {
            // Ignore
        }
        return header;
	}
	

}
