/*
 * Registers the device with a SOAP login service on a background thread and delivers the parsed
 * LoginResponse to a listener. doInBackground reads values from DataUtils.getDeviceDetails and
 * sends four of them as string properties of a registerDevice request. It parses the reply into a
 * LoginResponse and, when the reply reports success with a token, stores that token through
 * DataUtils. onPostExecute forwards the response, so setResponseResultListener must be called
 * before the task finishes.
 */
package com.renbetia.cherripik.aync;

import android.content.Context;
import android.os.AsyncTask;

import com.renbetia.cherripik.common.listener.LoginResponseListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.LoginResponse;

import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SendRegistrationAsyncTask extends AsyncTask<String, Void, LoginResponse> {

	/**
	 * Used only to fetch the device details map.
	 */
	private Context mContext;
	
	private LoginResponseListener responseResultListener;
    
    public SendRegistrationAsyncTask(Context context) {
		mContext = context;
	}

	
	@Override
    protected LoginResponse doInBackground(String... params) {
        
		// Returned as is when the call fails, so the listener gets a fresh LoginResponse rather
		// than null.
		LoginResponse loginResponse = new LoginResponse();
		
        try {
        	SoapObject request=new SoapObject("http://www.offers.example/","registerDevice");
        	          	
        	// Only the keys uDidE, manufacturer, os and productType are read; a missing key sends
        	// a null value for that property.
        	HashMap<String,String> dMap = DataUtils.getDeviceDetails(mContext);
        	PropertyInfo pi=new PropertyInfo();    
        	pi.setName("uDidE");    //passing parameter
        	pi.setValue(dMap.get("uDidE"));  
        	pi.setType(String.class);    
        	request.addProperty(pi);
        	          	
        	PropertyInfo pi1=new PropertyInfo();    
        	pi1.setName("manufacturer");    //passing parameter			
        	pi1.setValue(dMap.get("manufacturer"));   
        	pi1.setType(String.class);    
        	request.addProperty(pi1);  
        	
        	PropertyInfo pi4=new PropertyInfo();    
        	pi4.setName("os");    //passing parameter
        	pi4.setValue(dMap.get("os"));    
        	pi4.setType(String.class);    
        	request.addProperty(pi4);
         	          
        	PropertyInfo pi5=new PropertyInfo();    
        	pi5.setName("productType");    //passing parameter
        	pi5.setValue(dMap.get("productType"));    
        	pi5.setType(String.class);    
        	request.addProperty(pi5);
        	
        	// Plain SOAP 1.1 envelope with no header; dotNet selects ksoap2's .NET-style encoding.
        	SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        	sse.dotNet = true;
        	sse.setOutputSoapObject(request);
        	
        	// Timeout is 20000 milliseconds.
        	HttpTransportSE androidHttpTransport= new HttpTransportSE("https://v2login.offers.example/login.asmx",20000);
        	
    		  
    		androidHttpTransport.debug = true;
    		
        	androidHttpTransport.call("http://www.offers.example/"+"registerDevice", sse);
            MyLog.i(getClass().getSimpleName()," SendRegistrationAsyncTask :  request --- "+request.toString());
            
            SoapObject result = (SoapObject)sse.bodyIn;
            MyLog.i(getClass().getSimpleName()," SendRegistrationAsyncTask :  result --- "+result);
            
            // A null body skips parsing and the token step, leaving the default response.
            if(result != null){
            	loginResponse = new LoginResponse();
            	loginResponse.parseFromSoapObject(result);
            	
            	MyLog.i(getClass().getSimpleName()," LoginResponse : "+loginResponse.toString());
            	     
            	// The token is stored only when the result is Boolean.TRUE and the token is
            	// present; otherwise nothing is saved, though the response is still returned.
            	if(loginResponse.getResult() == Boolean.TRUE && loginResponse.getToken()!=null){
            		DataUtils.preserveDeviceToken(loginResponse.getToken());
            	}
            }
        } catch (Exception e) {
			MyLog.e(getClass().getSimpleName(),e.getMessage(), e);	
		}         
		return loginResponse;
    }
    
    @Override
    protected void onPostExecute(LoginResponse gotResponse) {    	
    	// Runs on the UI thread; the listener must be non-null here.
    	responseResultListener.gotResponse(gotResponse);
    }

	public LoginResponseListener getResponseResultListener() {
		return responseResultListener;
	}

	public void setResponseResultListener(LoginResponseListener responseResultListener) {
		this.responseResultListener = responseResultListener;
	}
}
