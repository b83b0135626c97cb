/*
 * Registers a user with a SOAP 1.1 call on a background thread and hands a LoginResponse to a
 * listener on the UI thread. params must hold six strings in a fixed order: name, birthday and
 * email go into the request body, while params[3], [4] and [5] go into the header built by
 * buildAuthHeader as device token, user name and password. When the reply parses with a true
 * result and a non-null token, that token is stored through DataUtils.preserveDeviceToken.
 * Failures are logged and the empty LoginResponse made at the start is returned, so the listener
 * never receives null.
 */
package com.renbetia.cherripik.aync;

import android.content.Context;
import android.os.AsyncTask;

import com.renbetia.cherripik.common.listener.UserLoginResponseListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.component.CustomLoginSoapSerializationEnvelope;
import com.renbetia.cherripik.wrapper.LoginResponse;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class UserRegistrationAsyncTask extends AsyncTask<String, Void, LoginResponse> {
	private Context mContext = null;
	private UserLoginResponseListener responseResultListener;
	
	public UserRegistrationAsyncTask(Context context) {
		this.mContext = context;
	}
	
	@Override
    protected LoginResponse doInBackground(String... params) {
		// Default result kept if anything fails before the reply is parsed, so onPostExecute
		// always gets an object.
		LoginResponse response = new LoginResponse();
		try {
			// device token (params[3]) and password (params[5]) are not logged
			MyLog.i(this.getClass().getSimpleName(), "Params : "+params[0]+
					" - "+params[1]+" - "+params[2]+" - "+params[4]);
					
			String METHOD_NAME = "registerUser";
			String NAMESPACE = "http://www.app.example/";
			String SOAP_ACTION = NAMESPACE+METHOD_NAME;
			
			//Create request
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			//Properties
			PropertyInfo pi= new PropertyInfo();
            pi.setName("name");
            pi.setValue(params[0]);
            pi.setType(String.class);
            request.addProperty(pi);
            
            pi= new PropertyInfo();
            pi.setName("birthday");
            pi.setValue(params[1]);
            pi.setType(String.class);
            request.addProperty(pi);
            
            pi= new PropertyInfo();
            pi.setName("email");
            pi.setValue(params[2]);
            pi.setType(String.class);
            request.addProperty(pi);
            
            
			//Create envelope
			CustomLoginSoapSerializationEnvelope envelope = new CustomLoginSoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setAddAdornments(false);
			envelope.implicitTypes = true;
			//Header
			envelope.headerOut = new Element[1];
			// Header values come from params[3], [4] and [5]; fewer than six strings throws
			// ArrayIndexOutOfBoundsException, which the catch turns into the default response.
			envelope.headerOut[0] = buildAuthHeader(params[3], params[4], params[5]);
			envelope.dotNet = true;
			//Disable envelope Adornments
			envelope.setAddAdornments(false);
			envelope.setOutputSoapObject(request);
			//Make the soap call.
			HttpTransportSE androidHttpTransport = new HttpTransportSE("https://v2login.app.example/login.asmx", 20000);
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);

		    MyLog.i(this.getClass().getSimpleName(), " UserRegistrationAsyncTask :  response responseDump--- "+androidHttpTransport.responseDump);
			
		    // The whole body object is passed to LoginResponse, which reads the registration
		    // fields from it, instead of taking a single result value.
		    SoapObject result = (SoapObject) envelope.bodyIn;	
            
            MyLog.i(this.getClass().getSimpleName(), " UserRegistrationAsyncTask :  result --- "+result);
            if (result != null) {
            	// Replaces the default object, so fields from a parsed reply never mix with the
            	// default.
            	response = new LoginResponse();
            	response.parseForUserRegisterFromSoapObject(result);
            	MyLog.i(this.getClass().getSimpleName(), " LoginResponse : "+response.toString());
            	// The token is stored only when the service reports success and actually returned
            	// a token.
            	if (response.getResult() == Boolean.TRUE && response.getToken() != null) {
            		DataUtils.preserveDeviceToken(response.getToken());
            	}
            }
        } catch (Exception e) {
        	MyLog.e(this.getClass().getSimpleName(), e.getMessage(), e);
        }
		
		return response;
    }
	
    @Override
    protected void onPostExecute(LoginResponse loginResponse) {
    	// Runs on the UI thread; the listener must be set before execute.
    	responseResultListener.gotResponse(loginResponse);
    }

	public UserLoginResponseListener getResponseResultListener() {
		return responseResultListener;
	}

	public void setResponseResultListener(
			UserLoginResponseListener responseResultListener) {
		this.responseResultListener = responseResultListener;
	}
	
	/**
	 * Arguments are read by position as token, user name and password, and the children are
	 * appended in that order; if one step throws, the header keeps only the children added before
	 * it.
	 */
	private Element buildAuthHeader(String... params) {
        Element header = new Element().createElement("", "Login:CherripikLoginHeader");
        try {				
        	Element deviceToken = new Element().createElement("", "Login:deviceToken");
			deviceToken.addChild(Element.TEXT, params[0]);
			header.addChild(Element.ELEMENT, deviceToken);
			
        	Element userName = new Element().createElement("", "Login:userName");
			userName.addChild(Element.TEXT, params[1]);
        	header.addChild(Element.ELEMENT, userName);
        	
        	Element password = new Element().createElement("", "Login:password");
			password.addChild(Element.TEXT, params[2]);
        	header.addChild(Element.ELEMENT, password);
        } catch (Exception e) {
        	// ignored: the header is sent as built so far
        }   
        return header;
    }

}
