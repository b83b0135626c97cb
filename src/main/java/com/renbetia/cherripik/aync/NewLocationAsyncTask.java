/*
 * Submits a report of a new brand location to a SOAP reporting service and tells a listener on the
 * UI thread whether the service accepted it. doInBackground has buildBody fill an XML template
 * with the device token and id, the current date and time, and the nine caller values. It sends
 * that text as one string parameter, with a header from buildAuthHeader that carries the device
 * token. The reply's first property is checked by name and value: the listener receives 0 for
 * acceptance and -1 for anything else, including exceptions.
 */
package com.renbetia.cherripik.aync;

import android.content.Context;
import android.os.AsyncTask;

import com.renbetia.cherripik.common.listener.IntegerResponseListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.component.CustomErrorReportSoapSerializationEnvelope;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class NewLocationAsyncTask extends
		AsyncTask<String, Void, Integer> {

	// params: 0 brandName, 1 brandId, 2 address, 3 city, 4 state,
	// 5 isNewBrand, 6 isNewLoc, 7 latitude, 8 longitude

	private String reportString = "<?xml version=\"1.0\" encoding=\"utf-8\" ?> "
			+ "<NewLocationReport xmlns=\"NewLocationReport.dealfinder.example\"> "
			+ "<Submitter RegistrationID=\"<registrationIdValue>\"> "
			+ "<ReportDate><reportDateValue></ReportDate> "
			+ "<ReportTime><reportTimeValue></ReportTime> "
			+ "<DeviceID><deviceIdValue></DeviceID> " + "</Submitter> "
			+ "<ReportDetails> "
			+ "<BrandDetails New=\"<isNewBrand>\"> "
			+ "<BrandName><brandName></BrandName> "
			+ "<BrandId><brandId></BrandId> " + "</BrandDetails> "
			+ "<LocationDetails New=\"<isNewLoc>\"> "
			+ "<Latitude><latitudeValue></Latitude> "
			+ "<Longitude><longitudeValue></Longitude> "
			+ "<Address><addressValue></Address> "
			+ "<City><cityValue></City> "
			+ "<State><stateValue></State> " + "</LocationDetails> "
			+ "</ReportDetails> " + "</NewLocationReport>";

	private Context mContext;

	private IntegerResponseListener responseResultListener;

	public NewLocationAsyncTask(Context context) {
		this.mContext = context;

	}

	@Override
	protected Integer doInBackground(String... params) {
		try {

			SoapObject request = new SoapObject("http://www.dealfinder.example/",
					"NewLocation");

			// Only the first five parameters are logged. buildBody reads all nine, so a shorter
			// array fails inside buildBody and the report is sent as an empty string.
			MyLog.i(getClass().getSimpleName(),
					"Params : " + params[0] + " - " + params[1] + " - "
							+ params[2] + " - " + params[3] + " - "
							+ params[4]);

			PropertyInfo newLocationReport = new PropertyInfo();
			// The whole report travels as the text of this one string property, not as nested SOAP
			// elements, so its markup arrives escaped inside the body.
			newLocationReport.setName("ErrorReporting:newLocationReport");
			newLocationReport.setValue(buildBody(params));
			newLocationReport.setType(String.class);
			request.addProperty(newLocationReport);

			CustomErrorReportSoapSerializationEnvelope envelope = new CustomErrorReportSoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// The header must be on the envelope before the call, because the envelope is
			// serialized only when the transport sends it.
			envelope.headerOut = new Element[1];
			envelope.headerOut[0] = buildAuthHeader();
			envelope.dotNet = true;
			// With adornments off and implicit types on, ksoap2 does not add id/root attributes or
			// xsi:type attributes to the outgoing elements.
			envelope.setAddAdornments(false);
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(
					"https://v2reporting.dealfinder.example/reporting.asmx", 20000);
			 // debug makes the transport keep the raw request and response text in requestDump and
			 // responseDump, which are logged after the call.
			 androidHttpTransport.debug=true;

			androidHttpTransport
					.call("http://www.dealfinder.example/NewLocation", envelope);

			MyLog.i(getClass().getSimpleName(),
					" NewLocationAsyncTask :  requestDump--- "
							+ androidHttpTransport.requestDump);
			MyLog.i(getClass().getSimpleName(),
					" NewLocationAsyncTask :  responseDump--- "
							+ androidHttpTransport.responseDump);

			// bodyIn is read instead of getResponse so that both the name and the value of the
			// first returned property can be checked. A body that is not a SoapObject fails this
			// cast, and the catch turns it into -1.
			SoapObject response = (SoapObject) envelope.bodyIn;
			MyLog.i(getClass().getSimpleName(),
					" NewLocationAsyncTask :  result --- " + response);
			if (response != null) {

				SoapPrimitive result = (SoapPrimitive) response
						.getProperty(0);
				PropertyInfo resultInfo = new PropertyInfo();
				response.getPropertyInfo(0, resultInfo);

				String methodName = resultInfo.name;

				// Worked case: a first property named NewLocationResult, in any case, with the
				// text 0 returns 0. The same name with the text 3 falls through to -1, as does any
				// other property name.
				if (methodName.equalsIgnoreCase("NewLocationResult")) {
					MyLog.d(getClass().getSimpleName(),
							methodName + " : " + result.toString());
					// The text is compared case-insensitively with exactly these two strings; any
					// other text, such as a non-zero code, counts as failure.
					if (result.toString().equalsIgnoreCase("0 - Sucess")
							|| result.toString().equalsIgnoreCase("0")) 
						
					{
						return 0;
					}

				}

			}
			
		} catch (Exception e) {
			MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
		}
		return -1;
	}

	private String buildBody(String... params) {
		try {
	
			// The first four placeholders use replaceAll, so each pattern is a regular expression
			// and each value a regex replacement string. The caller values use literal replace
			// after escapeXml. Date and time come from two separate clock reads in US locale: a
			// four-digit year, month and day joined by hyphens, and a 24-hour
			// hours:minutes:seconds time. Concatenating with "" turns a null parameter into the
			// text null instead of throwing. Example: the brand name Tom & Jerry's becomes Tom
			// &amp; Jerry&apos;s.
			reportString = reportString.replaceAll("<registrationIdValue>",
					DataUtils.getDeviceToken())
					.replaceAll(
							"<reportDateValue>",
							new SimpleDateFormat("yyyy-MM-dd", Locale.US)
									.format(new Date(Calendar.getInstance()
											.getTimeInMillis())))
					.replaceAll(
							"<reportTimeValue>",
							new SimpleDateFormat("HH:mm:ss", Locale.US)
									.format(new Date(Calendar.getInstance()
											.getTimeInMillis())))
					.replaceAll(
							"<deviceIdValue>",
							(String) DataUtils.getDeviceDetails(
									mContext).get("uDidE"))
					.replace("<brandName>", escapeXml("" + params[0]))
					.replace("<brandId>", escapeXml("" + params[1]))
					.replace("<addressValue>", escapeXml("" + params[2]))
					.replace("<cityValue>", escapeXml("" + params[3]))
					.replace("<stateValue>", escapeXml("" + params[4]))
					.replace("<isNewBrand>", escapeXml("" + params[5]))
					.replace("<isNewLoc>", escapeXml("" + params[6]))
					.replace("<latitudeValue>", escapeXml("" + params[7]))
					.replace("<longitudeValue>", escapeXml("" + params[8]));

			MyLog.i(getClass().getSimpleName(), "report  " + reportString);
			return reportString;
		} catch (Exception e) {
			MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
		}
		// Reached only when filling fails. The caller still sends the request, with an empty
		// string as the report.
		return "";
	}

	// Escapes user-supplied text so it cannot alter the report's XML structure
	private static String escapeXml(String value) {
		// & must be replaced first. Otherwise the & in the later entities would be escaped again,
		// and "<" would end up as "&amp;lt;" instead of "&lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	@Override
	protected void onPostExecute(Integer newLocationResult) {
		// Runs on the UI thread with 0 or -1. The listener must be set before the task completes.
		responseResultListener.gotResponse(newLocationResult);
	}

	public IntegerResponseListener getResponseResultListener() {
		return responseResultListener;
	}

	public void setResponseResultListener(
			IntegerResponseListener responseResultListener) {
		this.responseResultListener = responseResultListener;
	}

	/**
	 * Builds the SOAP header element that holds the device token. If reading the token throws, the
	 * exception is swallowed and the header is returned without its child, so the request still
	 * goes out.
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
