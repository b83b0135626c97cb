/*
 * Fetches the offers for one location from a SOAP service, keeps only those the user should see,
 * and passes the list to a BrandLocationOfferResponseListener. doInBackground sends only the
 * location id, parses each offer and stamps it with the brand id given by the caller. It then
 * checks the offer against hidden brands, the trash, favourites and the user's redeem state in the
 * database. onPostExecute hands the list over, so the listener must be set before execute.
 */
package com.renbetia.cherripik.aync;

import android.content.Context;
import android.os.AsyncTask;

import com.renbetia.cherripik.common.listener.BrandLocationOfferResponseListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.GeneralEnums;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.BrandLocationOfferWrapper;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetBrandLocationOfferDetailsAsyncTask extends AsyncTask<Integer, Void, ArrayList<BrandLocationOfferWrapper>> {
	private Context mContext;
	private BrandLocationOfferResponseListener responseResultListener;
	
	public GetBrandLocationOfferDetailsAsyncTask(Context context) {
		mContext = context;
	}

	@Override
	protected ArrayList<BrandLocationOfferWrapper> doInBackground(Integer... params) {
		// Needs two parameters, the location id and then the brand id. Both are read outside the
		// try, so passing fewer makes the task fail instead of being logged.
		int locationId = params[0];
		int brandId = params[1];
		
		// Created before the try and returned after the catch, so a failure partway through the
		// loop delivers the offers kept so far, and an earlier failure delivers an empty list.
		ArrayList<BrandLocationOfferWrapper> brandLocationOffers = new ArrayList<BrandLocationOfferWrapper>();
		try {
			String NAMESPACE = "http://www.shop.example/";
			String SOAP_ACTION = "getOffersForLocation";
	
			SoapObject request = new SoapObject(NAMESPACE, SOAP_ACTION);
			/////// Adding request params starts
				PropertyInfo bizLocation = new PropertyInfo();
				bizLocation.setName("bizLocation");
				bizLocation.setValue(locationId);
				bizLocation.setType(Integer.class);
		        request.addProperty(bizLocation);
		    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    envelope.dotNet = true;
		    envelope.setOutputSoapObject(request);
		    HttpTransportSE ht = new HttpTransportSE("https://v2services.shop.example/service.asmx", 20000);
		    ht.call(NAMESPACE+SOAP_ACTION, envelope);
			                                                                                                                                                                                                                                    
			MyLog.i(getClass().getSimpleName(), "*******************************locationId : "+locationId);
			SoapObject result = (SoapObject) envelope.getResponse();
			
			MyLog.i(getClass().getSimpleName(), " brandLocationOffer :  result --- "+  result);
	        if (result != null)
	        {
	        	// The offers are the children of the first child of response property 1.
	        	SoapObject data = (SoapObject) ((SoapObject) result.getProperty(1)).getProperty(0);
	        	
	        	MyLog.i(getClass().getSimpleName(), " brandLocationOffer :  data --- "+  data);
	        	if (data != null)
		        {
	        		for(int i = 0; i< data.getPropertyCount(); i++){
	        			BrandLocationOfferWrapper offerWrapper = new BrandLocationOfferWrapper();
	        			offerWrapper.parseFromSoapObject((SoapObject) data.getProperty(i));
	        			// The brand id comes from the caller, not from the response.
	        			offerWrapper.setBrandId(brandId);
	        			
	        			boolean sdOffer;
	        			
	        			// An offer counts as SD when its type matches GeneralEnums.OfferType.SD by
	        			// name, ignoring case; a null type is not SD.
	        			sdOffer = offerWrapper.getOfferType() != null && offerWrapper.getOfferType().equalsIgnoreCase(GeneralEnums.OfferType.SD.toString());
	        			
	        			// These log lines run the same DataUtils checks again that the filter
	        			// below runs.
	        			MyLog.i(getClass().getSimpleName(), "DataUtils.isBrandExistInHide(offerWrapper.getBrandId()) :"+DataUtils.isBrandExistInHide(offerWrapper.getBrandId()));
	        			MyLog.i(getClass().getSimpleName(), "DataUtils.isOfferExistInTrash(offerWrapper.getOfferId()) :"+DataUtils.isOfferExistInTrash(offerWrapper.getId()));
	        			
	        			MyLog.i(getClass().getSimpleName(), "sdOffer == true ? (DataUtils.isBrandExistInFav(offerWrapper.getBrandId()) ? true : false): true -------- : "+(sdOffer ? DataUtils.isBrandExistInFav(offerWrapper.getBrandId()) : true));
	        			
	        			// An offer is kept only if its brand is not hidden, the offer is not in
	        			// the trash, the brand is a favourite when the offer is SD, and the user
	        			// manager says the offer is redeemable. For example, an SD offer from a
	        			// brand that is not a favourite is dropped, while a non-SD offer from that
	        			// brand passes this check.
	        			if( !DataUtils.isBrandExistInHide(offerWrapper.getBrandId()) && 
	        					!DataUtils.isOfferExistInTrash(offerWrapper.getId())  &&
	        					(sdOffer ? DataUtils.isBrandExistInFav(offerWrapper.getBrandId()) : true) &&
	        					CherriPikDataContainer.getDataContainer().getUserManager().isOfferRedeamable(CherriPikDataContainer.getDataContainer().getDatabaseHelper(mContext), offerWrapper.getId())){
	        					
	        				brandLocationOffers.add(offerWrapper);
	        			}
	        		}
		        }
	        }
		} catch (Exception ex) {
			MyLog.e(getClass().getSimpleName(), ex.getMessage(), ex);
		}
		return brandLocationOffers;
	}

	@Override
	protected void onPostExecute(ArrayList<BrandLocationOfferWrapper> brandLocationOffer) {
		responseResultListener.gotResponse(brandLocationOffer);
	}
	
	public BrandLocationOfferResponseListener getResponseResultListener() {
		return responseResultListener;
	}

	public void setResponseResultListener(
			BrandLocationOfferResponseListener responseResultListener) {
		this.responseResultListener = responseResultListener;
	}
}
