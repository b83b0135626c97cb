/*
 * Sends the user's favourites to the SOAP reporting service on a background thread and reports
 * success as a Boolean. doInBackground sends params[0] unchanged as the string favlist property of
 * an updateFavorites request. The envelope carries the device-token header from buildAuthHeader,
 * and the primitive reply is read as a boolean. Any exception or null reply leaves false.
 * onPostExecute hands the Boolean to the listener, which must be set before the task finishes.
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

public class UpdateFavoritesAsyncTask extends AsyncTask<String, Void, Boolean> {

	private Context mContext;
	
	private BooleanResponseListener responseResultListener;
    
    public UpdateFavoritesAsyncTask(Context context) {
		mContext = context;
	}

	@Override
    protected Boolean doInBackground(String... params) {
        
		// false unless the service explicitly answers true.
		Boolean response = false;
		
        try {
        	SoapObject request=new SoapObject("http://www.offers.example/","updateFavorites");
        	          	
        	PropertyInfo pi=new PropertyInfo();    
        	pi.setName("favlist");    //passing parameter
        	// Sent exactly as the caller supplied it; no formatting or escaping is done here.
        	pi.setValue(params[0]);  
        	pi.setType(String.class);    
        	request.addProperty(pi);
        	          	
        	//Declare the version of the SOAP request    
        	CustomErrorReportSoapSerializationEnvelope envelope = new CustomErrorReportSoapSerializationEnvelope(SoapEnvelope.VER11);
        	        	
        	envelope.dotNet = true;
        	
        	// no id/type adornments, implicit types
        	envelope.setAddAdornments(false);
    		envelope.implicitTypes = true;   
    		
    		// A single header element carrying the device token.
    		envelope.headerOut = new Element[1];
			envelope.headerOut[0] = buildAuthHeader();
			
    		
    		envelope.setOutputSoapObject(request);
        	
        	// Timeout is 20000 milliseconds.
        	HttpTransportSE androidHttpTransport= new HttpTransportSE("https://v2reporting.offers.example/reporting.asmx",20000);
        	
    		  
    		// Debug mode fills requestDump and responseDump for the logs below.
    		androidHttpTransport.debug = true;
    		
        	androidHttpTransport.call("http://www.offers.example/"+"updateFavorites", envelope);
        	
            MyLog.i(getClass().getSimpleName()," UpdateFavoritesAsyncTask :  request requestDump--- "+androidHttpTransport.requestDump);
            MyLog.i(getClass().getSimpleName()," UpdateFavoritesAsyncTask :  request responseDump--- "+androidHttpTransport.responseDump);        	
            
            MyLog.i(getClass().getSimpleName()," UpdateFavoritesAsyncTask :  request --- "+request.toString());
            
            // First value of the reply body; a non-primitive reply fails the cast and leaves
            // false.
            SoapPrimitive result = (SoapPrimitive)envelope.getResponse();
            MyLog.i(getClass().getSimpleName()," UpdateFavoritesAsyncTask :  result --- "+result);
            
            if(result != null){
            	// Boolean.parseBoolean is true only for "true" in any letter case; "1", "yes" or
            	// an empty reply all give false.
            	response = Boolean.parseBoolean(result.toString());            	
            }   
        } catch (Exception e) {
			MyLog.e(getClass().getSimpleName(),e.getMessage(), e);	
		}         
		return response;
    }
    
    @Override
    protected void onPostExecute(Boolean gotResponse) {    	
    	// Called on the UI thread; the listener must already be set.
    	responseResultListener.gotResponse(gotResponse);
    }

	public BooleanResponseListener getResponseResultListener() {
		return responseResultListener;
	}

	public void setResponseResultListener(BooleanResponseListener responseResultListener) {
		this.responseResultListener = responseResultListener;
	}
	
	private Element buildAuthHeader()
	{
    	// Header element with an empty namespace; its only child is the device-token element built
    	// below.
    	Element header = new Element().createElement("", "ErrorReporting:CherripikHeader");
    	try {
      		Element deviceToken = new Element().createElement("", "ErrorReporting:deviceToken");
      		deviceToken.addChild(Node.TEXT, DataUtils.getDeviceToken());
      		header.addChild(Node.ELEMENT, deviceToken);
    	} catch (Exception e) {
      		// header is sent without the token
    	}
    	
    	return header;
	}
}
