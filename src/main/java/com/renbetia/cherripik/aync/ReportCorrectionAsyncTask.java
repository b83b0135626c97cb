/*
 * Sends a correction report about a business location to a SOAP reporting service on a background
 * thread, and returns 0 when the service accepts it or -1 otherwise. doInBackground takes eleven
 * strings. buildBody writes them into the reportString template, together with the device token,
 * the current date and time and the device id. The filled XML is sent as one string property of a
 * Corrections request, and the envelope carries the header built by buildAuthHeader. onPostExecute
 * passes the integer to the listener, which must be set before the task finishes.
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
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Takes String arguments, reports no progress and produces an Integer status code.
 */
public class ReportCorrectionAsyncTask extends AsyncTask<String, Void, Integer> {
	
	/**
	 * Template whose angle-bracket placeholders, such as <messageValue>, are replaced by
	 * buildBody; the field itself is overwritten, so once one report is built no placeholders are
	 * left in it.
	 */
	private String reportString="<?xml version=\"1.0\" encoding=\"utf-8\" ?> "
			+ "<CorrectionReport xmlns=\"CorrectionReport.offers.example\"> "
			+ "<Submitter RegistrationID=\"" + "<registrationIdValue>" + "\"> "
			+ "<ReportDate><reportDateValue></ReportDate> "
			+ "<ReportTime><reportTimeValue></ReportTime> "
			+ "<DeviceID><deviceIdValue></DeviceID> "
			+ "</Submitter> " 
			+ "<ReportDetails> "
			+ "<BizLocation><bizLocationValue></BizLocation> "
			+ "<AddressBad><addressBadValue></AddressBad> "
			+ "<PhoneBad><phoneBadValue></PhoneBad>  "	
			+ " <Duplicate><duplicateValue></Duplicate> "
			+ "<Latitude><latitudeValue></Latitude> "
			+ "<Longitude><longitudeValue></Longitude> "
			+ "<Message><messageValue></Message> "
			+ "<LocationBad><locationBadValue></LocationBad> "
			+ "<Brand><brandBadValue></Brand> "
			+ "<Hours><hoursBadValue></Hours>  "
			+ "<Other><otherBadValue></Other> "
			+ "</ReportDetails> "
			+ "</CorrectionReport> ";
	
	/**
	 * Read only by buildBody, to fetch the device details map.
	 */
	private Context mContext;
	
    /**
     * Gets the result on the UI thread; it stays null until setResponseResultListener is called.
     */
    private IntegerResponseListener responseResultListener;
    
    public ReportCorrectionAsyncTask(Context context) {
		mContext = context;
	}

	@Override
    protected Integer doInBackground(String... params) {
        
		// Stays -1 unless the service replies with a recognised success value, so any exception or
		// unexpected reply reports failure.
		Integer reportCorrectionResult = -1;
		
        // The parameter log below reads params[0] through params[10] first, so a call with fewer
        // than eleven arguments throws there and ends in the catch with -1.
        try {
        	SoapObject request=new SoapObject(
                      "http://www.offers.example/",
                      "Corrections");
        	
        	// build body
        	
    		MyLog.i(getClass().getSimpleName(), "Params : "+params[0]+" - "+params[1]+" - "+params[2]
    				+" - "+params[3]+" - "+params[4]+" - "+params[5]+" - "+params[6]+" - "+params[7]
    				+" - "+params[8]+" - "+params[9]+" - "+params[10]);
        	
        	PropertyInfo pi=new PropertyInfo();    
        	// The whole report XML travels as the text of this single property; buildBody escapes
        	// the user fields so they cannot break that XML.
        	pi.setName("ErrorReporting:reportCorrection");    //passing parameter
        	pi.setValue(buildBody(params));  
        	pi.setType(String.class);    
        	request.addProperty(pi);
  
        	//Declare the version of the SOAP request    
        	CustomErrorReportSoapSerializationEnvelope envelope = new CustomErrorReportSoapSerializationEnvelope(SoapEnvelope.VER11);
        	
        	// Exactly one header element is sent: the device-token header.
        	envelope.headerOut = new Element[1];
        	envelope.headerOut[0] = buildAuthHeader();
        	
        	envelope.dotNet=true; 
        	
        	// no id/type adornments, implicit types
        	envelope.setAddAdornments(false);
    		envelope.implicitTypes = true; 
    		
        	envelope.setOutputSoapObject(request);
        	      
        	
        	// The second argument is the connection timeout in milliseconds (20 seconds).
        	HttpTransportSE androidHttpTransport=new HttpTransportSE("https://v2reporting.offers.example/reporting.asmx",20000);
        	// With debug on, ksoap2 keeps requestDump and responseDump so the two log lines below
        	// can print the raw XML.
        	androidHttpTransport.debug = true;
        	
        	androidHttpTransport.call("http://www.offers.example/"+"Corrections",envelope);
        	
            MyLog.i(getClass().getSimpleName()," UserRegistrationAsyncTask :  requestDump--- "+androidHttpTransport.requestDump);
            MyLog.i(getClass().getSimpleName()," UserRegistrationAsyncTask :  responseDump--- "+androidHttpTransport.responseDump);
            
            // If the body is not a SoapObject, for example a fault, this cast throws and the catch
            // leaves the result at -1.
            SoapObject result = (SoapObject)envelope.bodyIn;
            MyLog.i(getClass().getSimpleName()," CorrectionLocationAsyncTask :  result --- "+result);
            
            if(result != null){
            	
            	// Only the first property of the reply is examined; it must be a primitive named
            	// CorrectionsResult.
            	SoapPrimitive sp= (SoapPrimitive)result.getProperty(0);
            	
            	PropertyInfo pi2=new PropertyInfo();  
            	result.getPropertyInfo(0,pi2);
            	
            	if(pi2.name.equalsIgnoreCase("CorrectionsResult")){
            		MyLog.d(getClass().getSimpleName(),pi2.name+" : "+sp.toString());	
            		// Success means the text equals "0 - Sucess" or "0", ignoring case, so "0"
            		// gives 0 while "1 - Error" keeps -1.
            		if(sp.toString().equalsIgnoreCase("0 - Sucess") || sp.toString().equalsIgnoreCase("0")){
            			reportCorrectionResult = 0;
               		}
            	}
            }
		} catch (Exception e) {
			// Logs the failure and falls through to return the default -1.
			MyLog.e(getClass().getSimpleName(),e.getMessage(), e);	
		}    
        
		return reportCorrectionResult;
        
    }
	
	private String buildBody(final String... params){
		
		// Returned unchanged when any step below throws, so a failed build sends an empty report
		// string.
		String reportBody = "";
		
		try{
			
        	// registration id
        	reportString = reportString.replaceAll("<registrationIdValue>",DataUtils.getDeviceToken());
        	
        	// date
        	SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd");
        	
        	// Current device time, formatted in the default time zone as four-digit year, month
        	// and day.
        	Date d = new Date(Calendar.getInstance().getTimeInMillis());
        	reportString = reportString.replaceAll("<reportDateValue>", ft.format(d));
        	
        	// time
        	SimpleDateFormat ft2 = new SimpleDateFormat ("HH:mm:ss");
        	// The clock is read again for the time-of-day field, in 24-hour hours:minutes:seconds
        	// form.
        	d = new Date(Calendar.getInstance().getTimeInMillis());
        	reportString = reportString.replaceAll("<reportTimeValue>", ft2.format(d));
        	
        	// device id
        	HashMap<String, String> dMap = DataUtils.getDeviceDetails(mContext);             
        	// The device id comes from the "uDidE" entry of the details map.
        	reportString = reportString.replaceAll("<deviceIdValue>", dMap.get("uDidE"));
        	
        	// Appending "" turns a null argument into the text "null" instead of throwing; params
        	// 0 to 2 are the location name, latitude and longitude.
        	reportString = reportString.replace("<bizLocationValue>", escapeXml(params[0]+""));
        	reportString = reportString.replace("<latitudeValue>", escapeXml(params[1]+""));
        	reportString = reportString.replace("<longitudeValue>", escapeXml(params[2]+""));
        	
        	// Params 3 and 4 fill the brand and location flags, 5 to 7 the address, phone and
        	// hours flags, 8 other, 9 duplicate and 10 the free-text message.
        	reportString = reportString.replace("<brandBadValue>", escapeXml(params[3]+""));
        	reportString = reportString.replace("<locationBadValue>", escapeXml(params[4]+""));
        	
        	reportString = reportString.replace("<addressBadValue>", escapeXml(params[5]+""));
        	reportString = reportString.replace("<phoneBadValue>", escapeXml(params[6]+""));
        	reportString = reportString.replace("<hoursBadValue>", escapeXml(params[7]+""));
        	
        	reportString = reportString.replace("<otherBadValue>", escapeXml(params[8]+""));
        	reportString = reportString.replace("<duplicateValue>", escapeXml(params[9]+""));
        	
        	reportString = reportString.replace("<messageValue>", escapeXml(params[10]+""));
        	
        	MyLog.i(getClass().getSimpleName(),"my location :  "+Boolean.parseBoolean(params[1]));
        	
        	MyLog.i(getClass().getSimpleName(),"report  "+ reportString);
        		
        	// Assigned only after every replacement has succeeded.
        	reportBody = reportString;
        	
		} catch (Exception e) {
			MyLog.e(getClass().getSimpleName(),e.getMessage(), e);	
		}    	
		
		
		return reportBody;
		
	}
	
	// user text goes into the report XML as element content
	private static String escapeXml(String value) {
		// & must be replaced first so the & in the later entities is not escaped again: "a<b&c"
		// becomes "a&lt;b&amp;c". Quotes are left as they are, which is enough for element
		// content.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
    @Override
    protected void onPostExecute(Integer reportCorrectionResult) {    	
    	// Runs on the UI thread and calls the listener directly, so the listener must already be
    	// set.
    	responseResultListener.gotResponse(reportCorrectionResult);
    }

	public IntegerResponseListener getResponseResultListener() {
		return responseResultListener;
	}

	public void setResponseResultListener(IntegerResponseListener responseResultListener) {
		this.responseResultListener = responseResultListener;
	}

	private Element buildAuthHeader()
	{
    // Root header element, created with a null namespace and a prefixed name.
    Element header = new Element().createElement(null, "ErrorReporting:CherripikHeader");
    try {
      Element deviceToken = new Element().createElement(null, "ErrorReporting:deviceToken");
      // The device token is the header's only text child.
      deviceToken.addChild(Node.TEXT, DataUtils.getDeviceToken());
      header.addChild(Node.ELEMENT, deviceToken);
    } catch (Exception e) {
      // header is sent without the token
    }
    return header;
	}
}
