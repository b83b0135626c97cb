/*
 * Holds one mapped business location of a brand: its coordinates, search radius, offer count,
 * contact details and the map Marker drawn for it. parseFromSoapObject fills the server-supplied
 * fields from a ksoap2 SoapObject through setValueOfProperty. The remaining fields, such as
 * address, brand title, distance and marker size, are set by callers through setters. Equality and
 * hashCode use locationId alone, while compareTo orders by radiusOfSearch. The marker is
 * transient, so it is not written when the object is serialized and comes back null after
 * deserialization.
 */
package com.renbetia.cherripik.wrapper;

import com.renbetia.cherripik.common.util.MyLog;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class CategoryLocationDetailWrapper implements Serializable, Comparable<CategoryLocationDetailWrapper> {
    
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Local row id, distinct from locationId, which is what parsing and equality use.
	 */
	private int id;
    private int locationId;
	private int brandId;
	private int brandResourceId;
    private int brandresourcePopupId;
    private int markerWidth;
	private int markerHeight;
	
	/**
	 * Only set through setDistance; parsing and the constructors leave it at 0.
	 */
	private float distance;
	/**
	 * Boxed, so these stay null until set. Parsing fills lat, lon and offerCount but never
	 * radiusOfSearch.
	 */
	private Double lat;
    private Double lon;
	private Double radiusOfSearch;
	private Double offerCount;
	private String brandTitle;

	private String phone;
	private boolean verified;
	private boolean nophone;
	private transient Marker marker;
	/**
	 * Defaults to false, and only setIsFilteredPin changes it.
	 */
	private boolean isFilteredPin = false;
    private BrandWrapper brandWrapper;
    private String address1;
	private String address2;
	private String city;
	private String state;
	private String hoursOpen;
	
	/**
	 * Fills the location and map fields. Marker width and height stay 0 until setMarker(marker,
	 * width, height) or the size setters are called, and phone, address and brand fields stay
	 * null.
	 */
	public CategoryLocationDetailWrapper(int id, int locationId, int brandId,
			Double lat, Double lon, Double radiusOfSearch, Double offerCount, boolean isVerified, boolean isNoCall, Marker marker) {
    			super();
    			this.id = id;
    			this.locationId = locationId;
    			this.brandId = brandId;
    			this.lat = lat;
    			this.lon = lon;
    			this.radiusOfSearch = radiusOfSearch;
    			this.offerCount = offerCount;
    			this.verified = isVerified;
    			this.nophone = isNoCall;
    			this.marker = marker;
    		}
	
	public CategoryLocationDetailWrapper() {
        super();
    }
	
	public int getId() {
        return id;
    }
	
	public int getBrandResourceId() {
        return brandResourceId;
    }

    public void setBrandResourceId(int brandResourceId) {
        this.brandResourceId = brandResourceId;
    }
    
    public String getBrandTitle() {
        return brandTitle;
    }

    public void setBrandTitle(String brandTitle) {
        this.brandTitle = brandTitle;
    }
    
	
	public int getLocationId() {
        return locationId;
    }
	
	public void setLocationId(int id) {
        this.locationId = id;
    }
	
	public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public Double getOfferCount() {
		return offerCount;
	}

	public void setOfferCount(Double offerCount) {
		this.offerCount = offerCount;
	}

	public void setId(int id) {
        this.id = id;
    }

    public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getRadiusOfSearch() {
		return radiusOfSearch;
	}

	public void setRadiusOfSearch(Double radiusOfSearch) {
		this.radiusOfSearch = radiusOfSearch;
	}

	public Marker getMarker() {
		return marker;
	}

	/**
	 * Sets the marker together with its width and height, so the stored size belongs to this
	 * marker.
	 */
	public void setMarker(Marker marker, int markerWidth, int markerHeight) {
		this.marker = marker;
		this.markerWidth = markerWidth;
		this.markerHeight = markerHeight;
	}

	public BrandWrapper getBrandWrapper() {
        return brandWrapper;
    }

    public void setBrandWrapper(BrandWrapper brandWrapper) {
        this.brandWrapper = brandWrapper;
    }

    public int getBrandresourcePopupId() {
        return brandresourcePopupId;
    }

    public void setBrandresourcePopupId(int brandresourcePopupId) {
        this.brandresourcePopupId = brandresourcePopupId;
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

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}
	
	public boolean isNophone() {
		return nophone;
	}

	public void setNophone(boolean nophone) {
		this.nophone = nophone;
	}


    public boolean isFilteredPin() {
        return isFilteredPin;
    }

    public void setIsFilteredPin(boolean isFilteredPin) {
        this.isFilteredPin = isFilteredPin;
    }
    
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getHoursOpen() {
        return hoursOpen;
    }

    public void setHoursOpen(String hoursOpen) {
        this.hoursOpen = hoursOpen;
    }



	/************************************ METHODS TO PARSE RETURNED SOAPOBJECT **************************************/
    private void setValueOfProperty(String attribute,String value) {

        // The service's "id" is stored as locationId, not id. The "verified" and "nophone" flags
        // are true only for the integer 1, so "0" or "2" give false. A non-numeric value throws,
        // is dropped by the empty catch and leaves the field as it was. Unknown property names are
        // ignored.
        try {
            if (attribute.equals("id")) {
                this.locationId = Integer.parseInt(value);
            } else if (attribute.equals("brandId")) {
                this.brandId = Integer.parseInt(value);
            } else if (attribute.equals("lon")) {
                this.lon = Double.parseDouble(value);
            } else if (attribute.equals("lat")) {
                this.lat = Double.parseDouble(value);
            } else if (attribute.equals("offerCount")) {
                this.offerCount = Double.parseDouble(value);
            } else if (attribute.equals("phone")) {
				this.phone= value;
			} else if (attribute.equals("verified")) {
				this.verified= Integer.parseInt(value) == 1;
			} else if (attribute.equals("nophone")) {
				this.nophone= Integer.parseInt(value) == 1;
			}
        } catch (Exception e) { }
    }

    public void parseFromSoapObject(SoapObject response) {
        SoapPrimitive value;

        for (int i=0; i < response.getPropertyCount(); i++) {
            try {
                // A nested object fails this cast and is logged and skipped. Unlike the other
                // wrappers, properties that parse successfully are not logged here.
                value = (SoapPrimitive) response.getProperty(i);
                PropertyInfo pi = new PropertyInfo();
                response.getPropertyInfo(i, pi);                
                setValueOfProperty(pi.name, value.toString());

            } catch (Exception e) { MyLog.e(this.getClass().getSimpleName(), e.getMessage(), e); }
        }

    }

    /************************************ METHODS TO PARSE RETURNED SOAPOBJECT **************************************/
    @Override
	public boolean equals(Object bizloc) {
		// Two locations are equal when locationId matches, regardless of id, brand or coordinates.
		return bizloc instanceof CategoryLocationDetailWrapper && this.locationId == ((CategoryLocationDetailWrapper) bizloc).getLocationId();
	}

	@Override
	public int hashCode() {
		// Returns locationId itself, consistent with equals.
		return locationId;
	}
    
    public String toString(){
        return "toString ==  id: "+ this.id +"    locationId:"+ this.locationId +"  brandId: "+ this.brandId  
                     +"  lat: "+ this.lat +"  lon: "+ this.lon + "  radiusOfSearch: "+ this.radiusOfSearch 
                     +"  offerCount: "+ this.offerCount +  "  phone: "+ this.phone + "  nophone: "+ this.nophone 
                     + "  verified: "+ this.verified;
    }

    @Override
    public int compareTo(CategoryLocationDetailWrapper another) {
        // Both radii are unboxed, so a null radiusOfSearch on either side throws
        // NullPointerException. Double.compare orders ascending, for example 0.5 before 2.0.
        return Double.compare(this.radiusOfSearch, another.getRadiusOfSearch());
    }

	public int getMarkerWidth() {
		return markerWidth;
	}

	public void setMarkerWidth(int markerWidth) {
		this.markerWidth = markerWidth;
	}

	public int getMarkerHeight() {
		return markerHeight;
	}

	public void setMarkerHeight(int markerHeight) {
		this.markerHeight = markerHeight;
	}
	
}
