/*
 * Groups the detail records found around one base point for one category: the base latitude and
 * longitude, the search radius and a list of CategoryLocationDetailWrapper entries. The list
 * starts empty, so getCategoryLocationDetailWrappers never returns null unless
 * setCategoryLocationDetailWrappers is given null.
 */
package com.renbetia.cherripik.wrapper;

import java.util.ArrayList;

public class CategoryLocationWrapper {

	private int id;
	private int catId;
	private Double baseLon;
	private Double baseLat;
	private Double radiusOfSearch;
	
	/**
	 * Created empty here. Callers add entries through the list returned by the getter, which is
	 * this same list, not a copy.
	 */
	private ArrayList<CategoryLocationDetailWrapper> categoryLocationDetailWrappers = new ArrayList<>();
	
	public CategoryLocationWrapper(int id, int catId, Double baseLat,
			Double baseLon, Double radiusOfSearch) {
		super();
		this.id = id;
		this.catId = catId;
		this.baseLat = baseLat;
		this.baseLon = baseLon;
		this.radiusOfSearch = radiusOfSearch;
	}
	/**
	 * Same as the constructor above but leaves id at 0.
	 */
	public CategoryLocationWrapper(int catId, Double baseLat,
			Double baseLon, Double radiusOfSearch) {
		super();
		this.catId = catId;
		this.baseLat = baseLat;
		this.baseLon = baseLon;
		this.radiusOfSearch = radiusOfSearch;
	}	
	
	public CategoryLocationWrapper() {
		super();
	}
	
	public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
	
    public Double getBaseLon() {
		return baseLon;
	}

	public void setBaseLon(Double baseLon) {
		this.baseLon = baseLon;
	}

	public Double getBaseLat() {
		return baseLat;
	}

	public void setBaseLat(Double baseLat) {
		this.baseLat = baseLat;
	}

	public Double getRadiusOfSearch() {
		return radiusOfSearch;
	}

	public void setRadiusOfSearch(Double radiusOfSearch) {
		this.radiusOfSearch = radiusOfSearch;
	}
	

	public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }


    public ArrayList<CategoryLocationDetailWrapper> getCategoryLocationDetailWrappers() {
        return categoryLocationDetailWrappers;
    }

    public void setCategoryLocationDetailWrappers(
            ArrayList<CategoryLocationDetailWrapper> categoryLocationDetailWrappers) {
        // Stores the caller's list reference, so later changes the caller makes to that list show
        // up here.
        this.categoryLocationDetailWrappers = categoryLocationDetailWrappers;
    }





	public String toString(){
	    return "toString ==  id: "+ this.id +"    catId:"+ this.catId +"  baseLat: "+ this.baseLat  
	                 +"  baseLon: "+ this.baseLon +"  radiusOfSearch: "+ this.radiusOfSearch ;
	}

	
	
}
