/*
 * Holds one brand's listing data and can fill its brand id and title from a ksoap2 SoapObject.
 * parseFromSoapObject walks the response's properties and passes each name and text to
 * setValueOfProperty, which only reads "id" and "name". Equality and hashCode rest on brandId
 * alone, while compareTo orders by title, so sorting and set membership use different keys.
 */
package com.renbetia.cherripik.wrapper;

import com.renbetia.cherripik.common.util.MyLog;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class BrandWrapper implements Serializable, Comparable<BrandWrapper>{
	
	private static final long serialVersionUID = 1L;

	private int id;
	private int brandId;
	private String title;
	private int cat1Id;
	private int cat2Id;
	private int rowInd;
	/**
	 * Stays 0 until setOfferCount is called; parsing never sets it.
	 */
	private int offerCount = 0;
	private int brandResourceId;
	private int brandresourcePopupId;
	private boolean status;
    private boolean isFavSeleceted;
    
	public BrandWrapper(int id, int brandId, String title, int cat1Id,
            int cat2Id, int rowInd, boolean status) {
       
        this.id = id;
        this.brandId = brandId;
        this.title = title;
        this.cat1Id = cat1Id;
        this.cat2Id = cat2Id;
        this.rowInd = rowInd;
        this.status = status;
		
	}

	/**
	 * Same as the constructor above but leaves id at 0.
	 */
	public BrandWrapper(int brandId, String title, int cat1Id,
            int cat2Id, int rowInd, boolean status) {
       
        this.brandId = brandId;
        this.title = title;
        this.cat1Id = cat1Id;
        this.cat2Id = cat2Id;
        this.rowInd = rowInd;
        this.status = status;
		
	}

	public BrandWrapper() {
        super();
    }
    
    public BrandWrapper(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getCat1Id() {
        return cat1Id;
    }
    public void setCat1Id(int id) {
        this.cat1Id = id;
    }
    public int getRowInd() {
        return rowInd;
    }
    public int getCat2Id() {
        return cat2Id;
    }
    public void setCat2Id(int cat2Id) {
        this.cat2Id = cat2Id;
    }
    public void setRowInd(int rowInd) {
        this.rowInd = rowInd;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    
    public int getBrandId() {
        return brandId;
    }
    
    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }
    public boolean isStatus() {
        return status;
    }
    public void setStatus(boolean status) {
        this.status = status;
    }
    

    public boolean isFavSeleceted() {
        return isFavSeleceted;
    }

    public void setFavSeleceted(boolean isFavSeleceted) {
        this.isFavSeleceted = isFavSeleceted;
    }
    
    public int getBrandResourceId() {
        return brandResourceId;
    }

    public void setBrandResourceId(int brandResourceId) {
        this.brandResourceId = brandResourceId;
    }

    public int getBrandresourcePopupId() {
        return brandresourcePopupId;
    }

    public void setBrandresourcePopupId(int brandresourcePopupId) {
        this.brandresourcePopupId = brandresourcePopupId;
    }
	/************************************ METHODS TO PARSE RETURNED SOAPOBJECT **************************************/
    private void setValueOfProperty(String attribute,String value) {

        try {
            // The service's "id" goes into brandId, not id, and "name" goes into title; any other
            // property is ignored. A non-numeric id throws inside the try and is dropped, leaving
            // brandId unchanged.
            if (attribute.equals("id")) {
                this.brandId = Integer.parseInt(value);
            } else if (attribute.equals("name")) {
                this.title = value;
            }
        } catch (Exception e) { }
    }

    public void parseFromSoapObject(SoapObject response) {
        SoapPrimitive value;

        for (int i=0; i < response.getPropertyCount(); i++) {
            try {
                // Nested object properties fail this cast. The catch logs the error and the loop
                // carries on with the next property, so one bad property does not stop the rest
                // from being read.
                value = (SoapPrimitive) response.getProperty(i);
                PropertyInfo pi = new PropertyInfo();
                response.getPropertyInfo(i, pi);
                MyLog.d(this.getClass().getSimpleName(), pi.name + " : " + value.toString());
                setValueOfProperty(pi.name, value.toString());

            } catch (Exception e) { MyLog.e(this.getClass().getSimpleName(), e.getMessage(), e); }
        }

    }
	
    /************************************ METHODS TO PARSE RETURNED SOAPOBJECT **************************************/
    
    @Override
    public boolean equals(Object brandWrapper) {
        // Two brands are equal when brandId matches, whatever their id, title or counts; each
        // match is logged at info level.
        boolean isEqual = false;
        if(brandWrapper instanceof BrandWrapper && this.brandId==((BrandWrapper) brandWrapper).getBrandId()){
            isEqual = true;
            MyLog.i("CategoryLocation","***************** BrandWrapper : TRUE ");
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Returns brandId itself, so objects that are equal under equals always share a hash.
        return brandId;
    }
       
    @Override
    public int compareTo(BrandWrapper another) {
        // Orders by title with String.compareTo, which is case-sensitive, so "Zeta" sorts before
        // "apple". A null title on either side throws NullPointerException.
        return this.getTitle().compareTo(another.getTitle());
    }
    
    public String toString(){
        return "id: "+ this.id +" -   brandId: "+ this.brandId +"  - catId :  "+this.cat1Id +" -    title : "+this.title + "    - rowInd : "+ this.rowInd;
    }

	public int getOfferCount() {
		return offerCount;
	}

	public void setOfferCount(int offerCount) {
		this.offerCount = offerCount;
	}
}
