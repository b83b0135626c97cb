/*
 * Holds one brand offer (id, name, expiry, image, video, brand id, offer type) and fills it from a
 * ksoap2 SoapObject. parseFromSoapObject walks the response's properties in order and passes each
 * property name and text value to setValueOfProperty. That method picks the field by exact,
 * case-sensitive property name and converts the text. Equality and hashing use only the name,
 * compared ignoring case, so two offers with different ids but the same name count as one.
 */
package com.renbetia.cherripik.wrapper;

import com.renbetia.cherripik.common.util.MyLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class BrandLocationOfferWrapper {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private Date expirationDate;
	private String image;
	private String video;
	private int brandId;
	private String offerType;

	public BrandLocationOfferWrapper() {
		super();
	}

	public BrandLocationOfferWrapper(int id, String name, String image) {
		this.id = id;
		this.name = name;
		this.image = image;
	}

	public BrandLocationOfferWrapper(String name, String image) {
		this.name = name;
		this.image = image;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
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

	public String getOfferType() {
		return offerType;
	}

	public void setOfferType(String offerType) {
		this.offerType = offerType;
	}

	/**
	 * Converts one property by name, and names it does not know are ignored. A value that fails to
	 * parse, such as "abc" for id, throws inside the try and is dropped, leaving that field at
	 * what it held before.
	 */
	private void setValueOfProperty(String attribute, String value) {

		try {

			if (attribute.equals("expirationDate")) {
				MyLog.i("", value);
				// The pattern has no fraction or zone part, and the formatter uses the device's
				// default time zone. DateFormat.parse reads from the start of the text and may
				// leave trailing text unread.
				expirationDate = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss").parse(value);
			} else if (attribute.equals("id")) {
				id = Integer.parseInt(value);
			} else if (attribute.equals("image")) {
				image = value;
			} else if (attribute.equals("video")) {
				video = value;
			} else if (attribute.equals("brandId")) {
				brandId = Integer.parseInt(value);
			} else if (attribute.equals("name")) {
				name = value;
			} else if (attribute.equals("offerType")) {
				offerType = value;
			}

		} catch (Exception e) {
		}
	}

	public void parseFromSoapObject(SoapObject response) {
		SoapPrimitive value;

		for (int i = 0; i < response.getPropertyCount(); i++) {
			try {
				// A property that is not a primitive, such as a nested object, fails this cast;
				// the catch logs it and the loop moves on to the next index.
				value = (SoapPrimitive) response.getProperty(i);
				PropertyInfo pi = new PropertyInfo();
				response.getPropertyInfo(i, pi);
				MyLog.d(this.getClass().getSimpleName(), pi.name + " : "
						+ value.toString());
				setValueOfProperty(pi.name, value.toString());

			} catch (Exception e) {
				MyLog.e(this.getClass().getSimpleName(), e.getMessage(), e);
			}
		}

	}

	@Override
	public boolean equals(Object loc) {

		if (!(loc instanceof BrandLocationOfferWrapper))
			return false;
		String other = ((BrandLocationOfferWrapper) loc).getName();
		// Two offers with null names are equal, and a null name never equals a non-null one.
		return this.name == null ? other == null : this.name.equalsIgnoreCase(other);

	}

	/**
	 * Folds each letter the way equalsIgnoreCase compares it, so names equal ignoring case hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		int hash = 0;
		for (int i = 0; name != null && i < name.length(); i++)
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
		return hash;
	}

	public String toString() {
		return "id: " + this.id + " -   name: " + this.name + "  - image :  "
				+ this.image;
	}

}
