/*
 * Fetches the details of one offer by id from a SOAP web service in the background and passes them
 * to a listener on the UI thread. doInBackground sends the id, drills into the nested reply and
 * parses its first record into an OfferDetailWrapper. onPostExecute hands that object to the
 * listener, which must be set before the task completes.
 */
package com.renbetia.cherripik.aync;

import android.content.Context;
import android.os.AsyncTask;

import com.renbetia.cherripik.common.listener.OfferDetailResponseListener;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.OfferDetailWrapper;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetOfferDetailsAsyncTask extends
		AsyncTask<Integer, Void, OfferDetailWrapper> {

	private Context mContext;
	private OfferDetailResponseListener responseResultListener;

	public GetOfferDetailsAsyncTask(Context context) {
		this.mContext = context;

	}


	@Override
	protected OfferDetailWrapper doInBackground(Integer... params) {
		// Only the first parameter is read. An empty array, or a null element being unboxed,
		// throws here, outside the try.
		int offerId = params[0];

		// Starting with a fresh wrapper means the listener always gets a non-null object: on
		// failure it is simply left unparsed.
		OfferDetailWrapper offerDetail = new OfferDetailWrapper();
		try {

			SoapObject request = new SoapObject("http://www.dealfinder.example/",
					"getOfferDetails");
			PropertyInfo myOfferId = new PropertyInfo();
			myOfferId.setName("offerId");
			myOfferId.setValue(offerId);
			myOfferId.setType(Integer.class);
			request.addProperty(myOfferId);

			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(
					"https://v2services.dealfinder.example/service.asmx", 20000);
			androidHttpTransport.call("http://www.dealfinder.example/getOfferDetails", envelope);
			
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {

				// The record sits at the response's second child, then that child's first child.
				// If a level is missing or has another type, the exception is caught and the empty
				// wrapper is returned.
				SoapObject details = (SoapObject) response.getProperty(1);
				SoapObject offerDetails = (SoapObject) details.getProperty(0);
				
				if (offerDetails != null) {

					// Only the first record is parsed; any further children of the reply are
					// ignored.
					SoapObject detail = (SoapObject) offerDetails.getProperty(0);
					offerDetail = new OfferDetailWrapper();
					offerDetail.parseFromSoapObject(detail);
					

				}

			}

		} catch (Exception e) {
			MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
		}
		return offerDetail;
	}

	@Override
	protected void onPostExecute(OfferDetailWrapper offerDetail) {
		responseResultListener.gotResponse(offerDetail);
	}

	public OfferDetailResponseListener getResponseResultListener() {
		return responseResultListener;
	}

	public void setResponseResultListener(
			OfferDetailResponseListener responseResultListener) {
		this.responseResultListener = responseResultListener;
	}

}
