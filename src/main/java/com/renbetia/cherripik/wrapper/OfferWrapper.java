/*
 * Models a summary of one offer for list and carousel display, filled through setters or by
 * parseFromSoapObject from a SOAP reply. Parsing passes each property name and its text to
 * setValueOfProperty, which matches exact, case-sensitive names. equals and hashCode use the offer
 * id, while compareTo orders by brand id, so sorting places offers of the same brand next to each
 * other.
 */
package com.renbetia.cherripik.wrapper;

import com.renbetia.cherripik.common.util.MyLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class OfferWrapper implements Serializable, Comparable<OfferWrapper> {

	private static final long serialVersionUID = 1L;

	private Date expirationDate;

	private int offerId;

	private String image;

	private String video;

	private int brandId;

	private String name;

	/**
	 * Parsing never touches this flag: it starts false and changes only through the setter.
	 */
	private boolean locallyTrashed = false;

	private String offerType;

	public OfferWrapper() {

	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public int getOfferId() {
		return offerId;
	}

	public void setOfferId(int offerId) {
		this.offerId = offerId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public int getBrandId() {
		return brandId;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isLocallyTrashed() {
		return locallyTrashed;
	}

	public void setLocallyTrashed(boolean locallyTrashed) {
		this.locallyTrashed = locallyTrashed;
	}

	public String getOfferType() {
		return offerType;
	}

	public void setOfferType(String offerType) {
		this.offerType = offerType;
	}

	/**
	 * Unknown names are ignored. A failing integer or date conversion leaves that one field
	 * unchanged and is swallowed without logging.
	 */
	private void setValueOfProperty(String name, String value) {
		try {
			if (name.equals("expirationDate")) {
				// Logs the raw date text under an empty tag before parsing. The pattern has no
				// zone, so the default time zone applies.
				MyLog.i("",value);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				expirationDate = format.parse(value);

			} else if (name.equals("offerId"))
				offerId = Integer.parseInt(value);
			else if (name.equals("image"))
				image = value;
			else if (name.equals("video"))
				video = value;
			else if (name.equals("brandId"))
				brandId = Integer.parseInt(value);
			else if (name.equals("name"))
				this.name = value;
			else if (name.equals("offerType")) {
				offerType = value;
			}

		} catch (Exception e) {
			// Unparsable values are ignored
		}
	}

	/**
	 * A non-primitive property raises ClassCastException, which is logged, and that index is
	 * skipped. A repeated name keeps its last parsable value.
	 */
	public void parseFromSoapObject(SoapObject soapObject) {
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			try {

				SoapPrimitive childSoapPrimitive = (SoapPrimitive) soapObject.getProperty(i);
				PropertyInfo pi = new PropertyInfo();
				soapObject.getPropertyInfo(i, pi);
				MyLog.d(this.getClass().getSimpleName(), pi.name + " : " + childSoapPrimitive.toString());
				setValueOfProperty(pi.name, childSoapPrimitive.toString());

			} catch (Exception exception) {
				MyLog.e(this.getClass().getSimpleName(), exception.getMessage(), exception);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		// Equal ids mean equal offers regardless of brand or name; each match writes an info log
		// line.
		if (o instanceof OfferWrapper && this.offerId == ((OfferWrapper) o).getOfferId()) {
			MyLog.i("OfferDetailWrapper", "***************** BrandWrapper : TRUE ");
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return offerId;
	}

	@Override
	public int compareTo(OfferWrapper another) {
		// Ascending by brand id, so brand 3 sorts before brand 7. Offers of the same brand compare
		// as 0 and keep their relative order under a stable sort such as Collections.sort.
		return Integer.compare(this.brandId, another.getBrandId());
	}

	@Override
	public String toString() {
		return  "expirationDate: " + expirationDate + " -   "
					+ "brandId: " + brandId + "  - "
					+ "offerId :  " + offerId + " -    "
					+ "image : " + image + " -    "
					+ "video : " + video + "    - "
					+ "brandId : " + brandId + "    - "
					+ "name : " + name + "    - "
					+ "offerType : " + offerType;

	}
}
