/*
 * Holds one offer-bearing location returned by the service: business location id, brand id,
 * coordinates, offer type and the verified and nophone flags. parseFromSoapObject walks the ksoap2
 * SoapObject's properties, logs each name and value, and passes them to setValueOfProperty, which
 * picks the field by exact property name. There is no equals or hashCode override, so collections
 * compare these objects by identity.
 */
package com.renbetia.cherripik.wrapper;

import com.renbetia.cherripik.common.util.MyLog;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class LocationsWithOfferWrapper implements Serializable{

    private static final long serialVersionUID = 1L;
    private int bizlocation;
    private int brand;
    /**
     * Boxed, so lat and lon stay null when the response lacks them.
     */
    private Double lon;
    private Double lat;
    private String offerType;
    private boolean verified;
    private boolean nophone;
    
    public int getBizlocation() {
        return bizlocation;
    }
    public void setBizlocation(int bizlocation) {
        this.bizlocation = bizlocation;
    }
    public int getBrand() {
        return brand;
    }
    public void setBrand(int brand) {
        this.brand = brand;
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
    public String getOfferType() {
        return offerType;
    }
    public void setOfferType(String offerType) {
        this.offerType = offerType;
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
    private void setValueOfProperty(String attribute, String value) {

        try {

            // The bizlocation value is also logged at info level with an empty tag before it is
            // parsed.
            if (attribute.equals("bizlocation")) {
                MyLog.i("", value);
                this.bizlocation = Integer.parseInt(value);
            } else if (attribute.equals("brand")) {                
                this.brand = Integer.parseInt(value);
            } else if (attribute.equals("lon")) {
                this.lon = Double.parseDouble(value);
            } else if (attribute.equals("lat")) {
                this.lat = Double.parseDouble(value);
            } else if (attribute.equals("offerType")) {
                this.offerType = value;
            } else if (attribute.equals("verified")) {
                // Only the integer 1 gives true, and "0" or any other number gives false.
                // Non-numeric text throws, is dropped by the empty catch below and leaves the flag
                // unchanged.
                this.verified = Integer.parseInt(value) == 1;
            } else if (attribute.equals("nophone")) {
                this.nophone = Integer.parseInt(value) == 1;
            }
                         
        } catch (Exception e) { }
    }

    public void parseFromSoapObject(SoapObject response) {
        SoapPrimitive value;

        for (int i = 0; i < response.getPropertyCount(); i++) {
            try {
                // Nested objects fail this cast. The catch logs the error and the loop goes on
                // with the next property.
                value = (SoapPrimitive) response.getProperty(i);
                PropertyInfo pi = new PropertyInfo();                
                response.getPropertyInfo(i, pi);
                MyLog.d(this.getClass().getSimpleName(), pi.name + " : " + value.toString());
                setValueOfProperty(pi.name, value.toString());

            } catch (Exception e) {
                MyLog.e(this.getClass().getSimpleName(), e.getMessage(), e);
            }
        }

    }

    public String toString() {
        return "bizlocation: " + this.bizlocation + " -   brand: " + this.brand
                + "  - lon :  " + this.lon + " -    lat : " + this.lat + " -    offerType : "+ this.offerType;
    }

}
