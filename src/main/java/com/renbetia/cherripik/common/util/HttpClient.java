package com.renbetia.cherripik.common.util;

import android.os.Handler;
import android.os.Looper;

import com.renbetia.cherripik.common.listener.MacroHttpListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Shared client for the list calls of the service: calls the method set with setMethodName and
 * hands the answer's rows (the DataSet's table) to the listener on the main thread, with -1 as
 * the code when the call fails.
 */
public class HttpClient {

	private static final String URL = "https://v2services.dealfinder.example/service.asmx";
	private static final String NAMESPACE = "http://www.dealfinder.example/";

	private static HttpClient myHttpClient;

	private String methodName;
	private MacroHttpListener macroHttpListener;

	private HttpClient() {
	}

	public static synchronized HttpClient getMyHttpClient() {
		if (myHttpClient == null) {
			myHttpClient = new HttpClient();
		}
		return myHttpClient;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setMacroHttpListener(MacroHttpListener macroHttpListener) {
		this.macroHttpListener = macroHttpListener;
	}

	/**
	 * Runs on the caller's thread; only the listener call goes to the main thread.
	 */
	public void doCall(final int requestCode, ArrayList<PropertyInfo> properties) {
		final MacroHttpListener listener = macroHttpListener;
		String method = methodName;
		SoapObject body = null;
		int responseCode = -1;
		try {
			SoapObject request = new SoapObject(NAMESPACE, method);
			for (PropertyInfo property : properties) {
				request.addProperty(property);
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE transport = new HttpTransportSE(URL, 20000);
			transport.call(NAMESPACE + method, envelope);

			// The rows sit in the result's second child (the diffgram), in its first child.
			SoapObject result = (SoapObject) envelope.getResponse();
			body = (SoapObject) ((SoapObject) result.getProperty(1)).getProperty(0);
			responseCode = HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			MyLog.e(getClass().getSimpleName(), method + " : " + e.getMessage(), e);
		}
		MyLog.i(getClass().getSimpleName(), method + " : code " + responseCode + " body " + body);

		final SoapObject data = body;
		final int code = responseCode;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.responseReceived(requestCode, data, code);
				}
			}
		});
	}
}
