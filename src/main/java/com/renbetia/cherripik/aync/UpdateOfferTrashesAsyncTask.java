/*
 * Sends a SOAP 1.1 request carrying one integer offerId on a background thread and reports a
 * Boolean outcome to a listener on the UI thread. doInBackground builds the request, attaches a
 * header holding the device token from DataUtils, makes the HTTP call and parses the primitive
 * reply text as a boolean. Any failure along the way, such as a non-numeric id or a transport
 * error, is logged and yields false. setResponseResultListener must be called before execute,
 * because onPostExecute calls the listener directly.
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

public class UpdateOfferTrashesAsyncTask extends AsyncTask<String, Void, Boolean> {
	private Context mContext = null;
	private BooleanResponseListener responseResultListener;
	
	public UpdateOfferTrashesAsyncTask(Context context) {
		this.mContext = context;
	}
	
	@Override
    protected Boolean doInBackground(String... params) {
		// Starts at FALSE so that an exception or a null reply both report false.
		Boolean result = Boolean.FALSE;
		try {
			String METHOD_NAME = "updateOfferTrashes";
			String NAMESPACE = "http://www.app.example/";
			String SOAP_ACTION = NAMESPACE+METHOD_NAME;
			
			//Create request
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			//Properties
			PropertyInfo pi= new PropertyInfo();
            pi.setName("offerId");
            // params[0] must be decimal text: "42" becomes Integer 42, while "abc" throws
            // NumberFormatException, which the catch below turns into a false result.
            pi.setValue(Integer.parseInt(params[0]));
            pi.setType(Integer.class);
            request.addProperty(pi);
            
			//Create envelope
			CustomErrorReportSoapSerializationEnvelope envelope = new CustomErrorReportSoapSerializationEnvelope(SoapEnvelope.VER11);
			// .NET-style encoding with no xsi:type attributes and no id/root adornments, the form
			// the .asmx service expects.
			envelope.dotNet = true;
			envelope.setAddAdornments(false);
			envelope.implicitTypes = true;
			//Header
			envelope.headerOut = new Element[1];
			// The envelope carries exactly one header element, the device-token header from
			// buildAuthHeader.
			envelope.headerOut[0] = buildAuthHeader();
			envelope.setOutputSoapObject(request);
			//Make the soap call.
			HttpTransportSE androidHttpTransport = new HttpTransportSE("https://v2reporting.app.example/reporting.asmx", 20000);
			// debug keeps the raw reply in responseDump so the next line can log it.
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);

		    MyLog.i(this.getClass().getSimpleName(), " UpdateOfferTrashesAsyncTask :  request responseDump--- "+androidHttpTransport.responseDump);
			
		    MyLog.i(this.getClass().getSimpleName(), " UpdateOfferTrashesAsyncTask :  request --- "+request.toString());
            // The cast assumes a primitive reply; a complex object throws ClassCastException and
            // ends in false through the catch.
            SoapPrimitive res = (SoapPrimitive) envelope.getResponse();
            
            MyLog.i(this.getClass().getSimpleName(), " UpdateOfferTrashesAsyncTask :  result --- "+res);
            if (res != null) {
            	// parseBoolean ignores case and accepts only "true": "True" gives true, "1" or
            	// "yes" give false.
            	result = Boolean.parseBoolean(res.toString());
            }
        } catch (Exception e) {
        	MyLog.e(this.getClass().getSimpleName(), e.getMessage(), e);
        }
		return result;
    }
	
    @Override
    protected void onPostExecute(Boolean response) {
    	// Runs on the UI thread after doInBackground, with its return value.
    	responseResultListener.gotResponse(response);
    }
    
	public BooleanResponseListener getResponseResultListener() {
		return responseResultListener;
	}
	public void setResponseResultListener(
			BooleanResponseListener responseResultListener) {
		this.responseResultListener = responseResultListener;
	}
	
	private Element buildAuthHeader() {
		// The prefix is written into the tag name with an empty namespace; if reading the token
		// throws, the header goes out with no child.
		Element header = new Element().createElement("", "ErrorReporting:CherripikHeader");
		try {				
			Element deviceToken = new Element().createElement("", "ErrorReporting:deviceToken");
			deviceToken.addChild(Element.TEXT, DataUtils.getDeviceToken());
			header.addChild(Element.ELEMENT, deviceToken);
		} catch (Exception e) {
			// ignored: the header is sent as built so far
		}
		return header;
	}

}
