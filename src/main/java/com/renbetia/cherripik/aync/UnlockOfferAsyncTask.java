/*
 * Asks the SOAP reporting service to unlock one offer on a background thread and passes the
 * service's integer reply to a listener. doInBackground parses params[0] as the offer id and sends
 * it as the integer unlockOffer property. The envelope carries the device-token header from
 * buildAuthHeader, and the response is read back as an integer. Any failure, whether a non-numeric
 * id, a network error or a non-numeric reply, yields -1. onPostExecute forwards the value, so the
 * listener must be set before the task finishes.
 */
package com.renbetia.cherripik.aync;

import android.content.Context;
import android.os.AsyncTask;

import com.renbetia.cherripik.common.listener.IntegerResponseListener;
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

public class UnlockOfferAsyncTask extends AsyncTask<String, Void, Integer> {

	private Context mContext;
	
	private IntegerResponseListener responseResultListener;
    
    public UnlockOfferAsyncTask(Context context) {
		mContext = context;
	}

	@Override
    protected Integer doInBackground(String... params) {
        
		// Default result whenever any step below throws or the reply is null.
		Integer response = -1;
		
        try {
        	SoapObject request=new SoapObject("http://www.offers.example/","unlockOffer");
        	          	
        	PropertyInfo pi=new PropertyInfo();    
        	pi.setName("offerId");    //passing parameter
        	// "42" becomes 42; text such as "abc" throws NumberFormatException, which the catch
        	// turns into -1.
        	pi.setValue(Integer.parseInt(params[0]));  
        	pi.setType(Integer.class);    
        	request.addProperty(pi);
        	          	
        	//Declare the version of the SOAP request    
        	CustomErrorReportSoapSerializationEnvelope envelope = new CustomErrorReportSoapSerializationEnvelope(SoapEnvelope.VER11);
        	        	
        	envelope.dotNet = true;
        	
        	// no id/type adornments, implicit types
        	envelope.setAddAdornments(false);
    		envelope.implicitTypes = true;   
    		
    		// One header element holds the device token.
    		envelope.headerOut = new Element[1];
			envelope.headerOut[0] = buildAuthHeader();
			
    		
    		envelope.setOutputSoapObject(request);
        	
        	// Timeout is 20000 milliseconds.
        	HttpTransportSE androidHttpTransport= new HttpTransportSE("https://v2reporting.offers.example/reporting.asmx",20000);
        	
    		  
    		// Keeps the raw request and response XML so they can be logged below.
    		androidHttpTransport.debug = true;
    		
        	androidHttpTransport.call("http://www.offers.example/"+"unlockOffer", envelope);
        	
            MyLog.i(getClass().getSimpleName()," UserRegistrationAsyncTask :  request requestDump--- "+androidHttpTransport.requestDump);
            MyLog.i(getClass().getSimpleName()," UserRegistrationAsyncTask :  request responseDump--- "+androidHttpTransport.responseDump);        	
            
            MyLog.i(getClass().getSimpleName()," UnlockOfferAsyncTask :  request --- "+request.toString());
            
            // getResponse gives the first value of the reply body; anything other than a primitive
            // fails the cast and yields -1.
            SoapPrimitive result = (SoapPrimitive)envelope.getResponse();
            MyLog.i(getClass().getSimpleName()," UnlockOfferAsyncTask :  result --- "+result);
            
            if(result != null){
            	// A reply of "3" yields 3; non-integer text throws before the assignment, so -1 is
            	// kept.
            	response = Integer.parseInt(result.toString());            	
            }            
        } catch (Exception e) {
			MyLog.e(getClass().getSimpleName(),e.getMessage(), e);	
		}         
		return response;
    }
    
    @Override
    protected void onPostExecute(Integer gotResponse) {    	
    	// Runs on the UI thread and needs a listener to be set.
    	responseResultListener.gotResponse(gotResponse);
    }

	public IntegerResponseListener getResponseResultListener() {
		return responseResultListener;
	}

	public void setResponseResultListener(IntegerResponseListener responseResultListener) {
		this.responseResultListener = responseResultListener;
	}
	
	private Element buildAuthHeader()
	{
    	// Root header element with an empty namespace; the token is added as its text child below.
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
