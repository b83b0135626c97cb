/*
 * Fetches one location's details from a SOAP service, including local time for the current day of
 * the week, and passes a BrandLocation to a BrandLocationResponseListener. doInBackground sends
 * the location id and the day, walks the response down to the location record and parses it.
 * onPostExecute delivers the result, so the listener must be set before execute.
 */
package com.renbetia.cherripik.aync;

import android.content.Context;
import android.os.AsyncTask;

import com.renbetia.cherripik.common.listener.BrandLocationResponseListener;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.BrandLocation;

import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetBrandLocationDetailsAsyncTask extends AsyncTask<Integer, Void, BrandLocation> {
	private Context mContext;
	private BrandLocationResponseListener responseResultListener;
	
	public GetBrandLocationDetailsAsyncTask(Context context) {
		mContext = context;
	}

	@Override
	protected BrandLocation doInBackground(Integer... params) {
		// The id is read outside the try, so calling with no parameters fails the task instead of
		// being logged.
		int locationId = params[0];
		// Starts as an empty BrandLocation, so a failed or empty call still delivers a non-null
		// object.
		BrandLocation brandLocation = new BrandLocation();
		
		try {
			String NAMESPACE = "http://www.shop.example/";
			String SOAP_ACTION = "getLocationDetailsWithLocalTime";
	
			SoapObject request = new SoapObject(NAMESPACE, SOAP_ACTION);
			/////// Adding request params starts
			PropertyInfo paramlocationId = new PropertyInfo();
			paramlocationId.setName("locationId");
			paramlocationId.setValue(locationId);
			paramlocationId.setType(Integer.class);
	        request.addProperty(paramlocationId);
	        
	        PropertyInfo paramDayOfWeek = new PropertyInfo();
	        paramDayOfWeek.setName("dayOfWeek");
	        MyLog.i(getClass().getSimpleName(), "dayOfWeek : "+Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
	        MyLog.i(getClass().getSimpleName(), "locationId : "+locationId);
	        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday in the device's
	        // default time zone, so a Wednesday sends 4.
	        paramDayOfWeek.setValue(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
	        paramDayOfWeek.setType(Integer.class);
	        request.addProperty(paramDayOfWeek);
	        
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);
	        HttpTransportSE ht = new HttpTransportSE("https://v2services.shop.example/service.asmx", 20000);
	        ht.call(NAMESPACE+SOAP_ACTION, envelope);                                                                                                                                                                                                      
			SoapObject result = (SoapObject) envelope.getResponse();
			
	        if (result != null)
	        {
	        	// The record sits at property 1 of the response, then its first child, then that
	        	// child's first child. A response with a different shape throws, the exception is
	        	// caught, and the empty object is returned.
	        	SoapObject data = (SoapObject) ((SoapObject) result.getProperty(1)).getProperty(0);
	        	
	        	if (data != null)
		        {
        			brandLocation = new BrandLocation();
        			brandLocation.parseFromSoapObject((SoapObject) data.getProperty(0));
        			MyLog.i(getClass().getSimpleName(), " brandLocation : "+brandLocation.toString());
		        }
	        }
		} catch (Exception ex) {
			MyLog.e(getClass().getSimpleName(), ex.getMessage(), ex);
		}
		return brandLocation;
	}

	@Override
	protected void onPostExecute(BrandLocation brandLocation) {
		// A null listener throws here, on the UI thread.
		responseResultListener.gotResponse(brandLocation);
	}
	
	public BrandLocationResponseListener getResponseResultListener() {
		return responseResultListener;
	}

	public void setResponseResultListener(
			BrandLocationResponseListener responseResultListener) {
		this.responseResultListener = responseResultListener;
	}
}
