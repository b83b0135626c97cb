/*
 * Holds one brand location read from a SOAP response. parseFromSoapObject walks the response's
 * properties by index and hands each primitive one's name and text to setValueOfProperty, which
 * matches the name against a fixed set and parses the text into the matching field. Names outside
 * that set are ignored, so those fields keep what the constructor or setters gave them. The class
 * is Serializable, and toString lists every field except rowId.
 */
package com.renbetia.cherripik.wrapper;

import com.renbetia.cherripik.common.util.MyLog;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * One location of a brand, as getBrandLocations and getLocationDetailsWithLocalTime return it.
 * id is the location id and brand the brand id. dist is never parsed: callers set it from their
 * own distance.
 */
public class BrandLocation implements Serializable {

	/**
	 * Kept constant so that serialized instances still read back after compatible changes to the
	 * fields; changing it makes streams written before the change fail to read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Only the full constructor sets it; nothing reads it.
	 */
	private String rowId;
	private int id;
	private int brand;
	private Double lat;
	private Double lon;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String phone;
	private String hoursOpen;
	private String dist;
	/**
	 * Starts at 0 rather than null, so a response without offerCount still gives 0.0 from
	 * getOfferCount; the full constructor may still pass null.
	 */
	private Double offerCount = 0d;
	private boolean verified;
	private boolean nophone;

	public BrandLocation() {
		super();
	}

	/**
	 * lon comes before lat, and brandId and locationId come last; swapping either pair still
	 * compiles, because both members of each pair have the same type.
	 */
	public BrandLocation(String rowId, Double lon, Double lat, String address1, String address2,
			String city, String state, String phone, String dist, String hoursOpen, Double offerCount,
			boolean verified, boolean nophone, int brandId, int locationId) {
		this.rowId = rowId;
		this.lon = lon;
		this.lat = lat;
		this.address1 = address1;
		this.address2 = address2;
		this.city = city;
		this.state = state;
		this.phone = phone;
		this.dist = dist;
		this.hoursOpen = hoursOpen;
		this.offerCount = offerCount;
		this.verified = verified;
		this.nophone = nophone;
		this.brand = brandId;
		this.id = locationId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBrand() {
		return brand;
	}

	public void setBrand(int brand) {
		this.brand = brand;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHoursOpen() {
		return hoursOpen;
	}

	public void setHoursOpen(String hoursOpen) {
		this.hoursOpen = hoursOpen;
	}

	public String getDist() {
		return dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public Double getOfferCount() {
		return offerCount;
	}

	public void setOfferCount(Double offerCount) {
		this.offerCount = offerCount;
	}

	public boolean isVerified() {
		return verified;
	}

	public boolean isNophone() {
		return nophone;
	}

	/************************************ METHODS TO PARSE RETURNED SOAPOBJECT **************************************/
	private void setValueOfProperty(String attribute, String value) {

		// "verified" and "nophone" are true only for exactly 1. A value that fails to parse is
		// swallowed and leaves the old one.
		try {
			// Names are compared exactly, so "ID" matches nothing; a null name throws here, and
			// the catch below swallows it.
			if (attribute.equals("id")) {
				this.id = Integer.parseInt(value);
			} else if (attribute.equals("brand")) {
				this.brand = Integer.parseInt(value);
			} else if (attribute.equals("lon")) {
				this.lon = Double.parseDouble(value);
			} else if (attribute.equals("lat")) {
				this.lat = Double.parseDouble(value);
			} else if (attribute.equals("address1")) {
				this.address1 = value;
			} else if (attribute.equals("address2")) {
				this.address2 = value;
			} else if (attribute.equals("city")) {
				this.city = value;
			} else if (attribute.equals("state")) {
				this.state = value;
			} else if (attribute.equals("phone")) {
				this.phone = value;
			} else if (attribute.equals("hoursOpen")) {
				this.hoursOpen = value;
			} else if (attribute.equals("offerCount")) {
				// Parsed as a double, so "3" becomes 3.0.
				this.offerCount = Double.parseDouble(value);
			} else if (attribute.equals("verified")) {
				// For example, "1" gives true and "0" or "2" give false; "true" fails parseInt, so
				// verified keeps its old value.
				this.verified = Integer.parseInt(value) == 1;
			} else if (attribute.equals("nophone")) {
				this.nophone = Integer.parseInt(value) == 1;
			}
		} catch (Exception e) { }
	}

	/**
	 * A property that is not a SoapPrimitive fails the cast, is logged and skipped.
	 */
	public void parseFromSoapObject(SoapObject response) {
		SoapPrimitive value;

		// Properties are read in response order, so if a name appears twice, the later value wins.
		for (int i = 0; i < response.getPropertyCount(); i++) {
			try {
				// A nested SoapObject fails this cast; it is logged, and the loop goes on with the
				// next index.
				value = (SoapPrimitive) response.getProperty(i);
				PropertyInfo pi = new PropertyInfo();
				// Fills pi with the property's name; the name, not its position, picks the field.
				response.getPropertyInfo(i, pi);
				setValueOfProperty(pi.name, value.toString());

			} catch (Exception e) { MyLog.e(this.getClass().getSimpleName(), e.getMessage(), e); }
		}

	}

	/************************************ METHODS TO PARSE RETURNED SOAPOBJECT **************************************/

	public String toString() {
		return "id: " + this.id + "  brand: " + this.brand + "  lat: " + this.lat + "  lon: " + this.lon
				+ "  address1: " + this.address1 + "  address2: " + this.address2 + "  city: " + this.city
				+ "  state: " + this.state + "  phone: " + this.phone + "  hoursOpen: " + this.hoursOpen
				+ "  dist: " + this.dist + "  offerCount: " + this.offerCount + "  verified: " + this.verified
				+ "  nophone: " + this.nophone;
	}
}
