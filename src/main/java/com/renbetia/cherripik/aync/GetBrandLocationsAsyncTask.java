/*
 * Fetches one brand's locations near a coordinate from a SOAP web service on a background thread
 * and hands them to a listener on the UI thread. doInBackground builds the request from five
 * string parameters, sends it and turns each child of the nested result into a BrandLocation.
 * onPostExecute then passes that list to the listener given through setResponseResultListener,
 * which has to be set before the task finishes. Failures are only logged: the listener receives an
 * empty or partly filled list, never an error.
 */
package com.renbetia.cherripik.aync;

import android.content.Context;
import android.os.AsyncTask;

import com.renbetia.cherripik.common.listener.BrandLocationsResponseListener;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.BrandLocation;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetBrandLocationsAsyncTask extends
		AsyncTask<String, Void, ArrayList<BrandLocation>> {

	private Context mContext;
	private BrandLocationsResponseListener responseResultListener;

	public GetBrandLocationsAsyncTask(Context context) {
		this.mContext = context;

	}

	@Override
	protected ArrayList<BrandLocation> doInBackground(String... params) {
		// Callers must pass five strings in this order: brand id, longitude, latitude, day of
		// week, row count. These reads sit outside the try, so a shorter array throws out of the
		// task before any request is made.
		String brandIdStr = params[0];
		String lonStr = params[1];
		String latStr = params[2];
		String dayOfWeekStr = params[3];
		String rowCountStr = params[4];

		MyLog.i(getClass().getSimpleName(), "params -- brandId:" + brandIdStr
				+ " lon:" + lonStr + " lat:" + latStr
				+ " \trowCount:" + rowCountStr + "  dayOfWeek:" + dayOfWeekStr);

		ArrayList<BrandLocation> brandLocationWrappers = new ArrayList<BrandLocation>();
		try {

			// Each value stays the caller's string, and setType only declares the intended type,
			// so nothing is parsed or checked here. The properties go out as brandId, lon, lat,
			// rowCount, dayOfWeek, which is not the params order above.
			SoapObject request = new SoapObject("http://www.dealfinder.example/",
					"getBrandLocations");
			PropertyInfo mybrandId = new PropertyInfo();
			mybrandId.setName("brandId");
			mybrandId.setValue(brandIdStr);
			mybrandId.setType(Integer.class);
			request.addProperty(mybrandId);

			PropertyInfo myLon = new PropertyInfo();
			myLon.setName("lon");
			myLon.setValue(lonStr);
			myLon.setType(Double.class);
			request.addProperty(myLon);

			PropertyInfo myLat = new PropertyInfo();
			myLat.setName("lat");
			myLat.setValue(latStr);
			myLat.setType(Double.class);
			request.addProperty(myLat);

			PropertyInfo myRowCount = new PropertyInfo();
			myRowCount.setName("rowCount");
			myRowCount.setValue(rowCountStr);
			myRowCount.setType(Integer.class);
			request.addProperty(myRowCount);

			PropertyInfo myDayOfWeek = new PropertyInfo();
			myDayOfWeek.setName("dayOfWeek");
			myDayOfWeek.setValue(dayOfWeekStr);
			myDayOfWeek.setType(String.class);
			request.addProperty(myDayOfWeek);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet makes ksoap2 serialize the request in the form .NET web services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(
					"https://v2services.dealfinder.example/service.asmx", 20000);
			androidHttpTransport.call("http://www.dealfinder.example/getBrandLocations", envelope);

			MyLog.i(getClass().getSimpleName(), "brandId : " + brandIdStr);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {

				// The location records sit two levels down: the response's second child, then that
				// child's first child, whose own children are one per location. If either level is
				// missing or has another type, the call or cast throws and the catch returns the
				// still-empty list.
				SoapObject locations = (SoapObject) response.getProperty(1);
				SoapObject brandLocations = (SoapObject) locations.getProperty(0);
				
				MyLog.i(getClass().getSimpleName(), " brandLocations :  data --- "
						+ brandLocations);
				if (brandLocations != null) {
					for (int i = 0; i < brandLocations.getPropertyCount(); i++) {

						SoapObject item = (SoapObject) brandLocations.getProperty(i);
						BrandLocation brandLocation = new BrandLocation();
						// If parsing item i throws, the loop stops, and items 0 to i-1 stay in the
						// returned list.
						brandLocation.parseFromSoapObject(item);
						brandLocationWrappers.add(brandLocation);
						MyLog.i(getClass().getSimpleName(), " brandLocation :  --- "
								+ brandLocation);

					}
				}

			}

		} catch (Exception e) {
			MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
		}
		// Never null: after any failure this is the list as filled so far.
		return brandLocationWrappers;
	}

	@Override
	protected void onPostExecute(ArrayList<BrandLocation> brandLocations) {
		responseResultListener.gotResponse(brandLocations);
	}

	public BrandLocationsResponseListener getResponseResultListener() {
		return responseResultListener;
	}

	public void setResponseResultListener(
			BrandLocationsResponseListener responseResultListener) {
		this.responseResultListener = responseResultListener;
	}

}
