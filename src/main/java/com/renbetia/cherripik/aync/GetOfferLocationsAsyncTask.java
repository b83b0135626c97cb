/*
 * Fetches the locations that carry a given offer, near a coordinate, from a SOAP web service on a
 * background thread and delivers them to a listener on the UI thread. doInBackground sends four
 * string parameters, walks the nested reply and parses each child into a
 * LocationsWithOfferWrapper. onPostExecute passes the list to the listener set through
 * setResponseResultListener, which must be in place before the task finishes. Errors are logged
 * and the listener then receives an empty or partly filled list.
 */
package com.renbetia.cherripik.aync;

import android.content.Context;
import android.os.AsyncTask;

import com.renbetia.cherripik.common.listener.OfferLocationsResponseListener;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.LocationsWithOfferWrapper;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetOfferLocationsAsyncTask extends
		AsyncTask<String, Void, ArrayList<LocationsWithOfferWrapper>> {

	private Context mContext;
	private OfferLocationsResponseListener responseResultListener;

	public GetOfferLocationsAsyncTask(Context context) {
		this.mContext = context;

	}

	@Override
	protected ArrayList<LocationsWithOfferWrapper> doInBackground(
			String... params) {
		// Four strings are required in this order: offer id, longitude, latitude, number of
		// locations. They are read before the try, so a shorter array throws out of the task
		// instead of yielding an empty list.
		String offerIdStr = params[0];
		String lonStr = params[1];
		String latStr = params[2];
		String numLocationsStr = params[3];

		MyLog.i(getClass().getSimpleName(), "params : " + offerIdStr + " "
				+ lonStr + " " + latStr + " " + numLocationsStr);
		ArrayList<LocationsWithOfferWrapper> locationsWithOfferWrappers = new ArrayList<LocationsWithOfferWrapper>();
		try {

			SoapObject request = new SoapObject("http://www.dealfinder.example/",
					"getOfferLocations");
			PropertyInfo myOfferId = new PropertyInfo();
			// The name is sent exactly as written. XML element names are case-sensitive, so this
			// spelling has to match the service's parameter.
			myOfferId.setName("offerid");
			// As with the other values, the string is passed through unparsed; setType only
			// declares the type.
			myOfferId.setValue(offerIdStr);
			myOfferId.setType(Integer.class);
			request.addProperty(myOfferId);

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

			PropertyInfo myNumLocations = new PropertyInfo();
			myNumLocations.setName("numLocations");
			myNumLocations.setValue(numLocationsStr);
			myNumLocations.setType(Integer.class);
			request.addProperty(myNumLocations);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet makes ksoap2 serialize the request in the form .NET web services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(
					"https://v2services.dealfinder.example/service.asmx", 20000);
			// Blocks this background thread until the reply arrives or the 20-second timeout given
			// to the transport expires.
			androidHttpTransport.call("http://www.dealfinder.example/getOfferLocations", envelope);
			MyLog.i(getClass().getSimpleName(), "offerId : " + offerIdStr);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {

				// The records sit at the response's second child, then that child's first child,
				// with one child per location. A missing level or a wrong type throws, and the
				// catch returns the empty list.
				SoapObject locations = (SoapObject) response.getProperty(1);
				SoapObject locationsWithOffers = (SoapObject) locations.getProperty(0);

				MyLog.i(getClass().getSimpleName(),
						" locationsWithOfferWrappers :  data --- "
								+ locationsWithOffers);
				if (locationsWithOffers != null) {
					for (int i = 0; i < locationsWithOffers.getPropertyCount(); i++) {

						SoapObject item = (SoapObject) locationsWithOffers
								.getProperty(i);
						LocationsWithOfferWrapper locationsWithOfferWrapper = new LocationsWithOfferWrapper();
						// If parsing item i throws, the loop stops, and items 0 to i-1 are still
						// returned.
						locationsWithOfferWrapper.parseFromSoapObject(item);
						locationsWithOfferWrappers
								.add(locationsWithOfferWrapper);
						MyLog.i(getClass().getSimpleName(),
								" locationsWithOfferWrapper :  --- "
										+ locationsWithOfferWrapper);

					}
				}

			}

		} catch (Exception e) {
			MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
		}
		// Never null: on any failure this is the list built so far.
		return locationsWithOfferWrappers;
	}

	@Override
	protected void onPostExecute(
			ArrayList<LocationsWithOfferWrapper> locationsWithOffers) {
		responseResultListener.gotResponse(locationsWithOffers);
	}

	public OfferLocationsResponseListener getResponseResultListener() {
		return responseResultListener;
	}

	public void setResponseResultListener(
			OfferLocationsResponseListener responseResultListener) {
		this.responseResultListener = responseResultListener;
	}

}
