/*
 * Holds app-wide shared state behind the static getDataContainer(), which creates an instance on
 * its first call; setDataContainer can replace that instance. The user manager, database helper,
 * image loader, current category and brand map are each built on first request. Map camera
 * position, selected brand locations, the here-now search location and two flags only hold what
 * their setters store. The current category is loaded through the user manager from the selected
 * category id, and the brands come from JSON through DataUtils. Either one stays null if loading
 * throws.
 */
package com.renbetia.cherripik.datacontainer;

import android.content.Context;

import com.renbetia.cherripik.CherriPikApplication;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.imageloader.ImageLoader;
import com.renbetia.cherripik.dao.DatabaseHelper;
import com.renbetia.cherripik.manager.UserManager;
import com.renbetia.cherripik.manager.UserManagerImpl;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.CategoryWrapper;
import com.renbetia.cherripik.wrapper.SearchLocation;
import com.google.android.gms.maps.model.CameraPosition;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CherriPikDataContainer implements Serializable {

	private static CherriPikDataContainer dataContainer;
	
	private UserManager userManager = null;
	
	private DatabaseHelper databaseHelper = null;
	
	private CategoryWrapper curreCategoryWrapper = null;
	
	private ArrayList<CategoryLocationDetailWrapper> currentBrandLocations;
	
	private CameraPosition currentCameraPosition;
	
	private boolean selectedBrandOffer = false;
	
	private SearchLocation hereNowLocation;
	
	private ArrayList<BrandLocation> selectedBrandLocationsForShowOnMap;
	
	private boolean dataUpdatedOnMap;
	
	private ImageLoader imageLoader;
	
	private HashMap<Integer, BrandWrapper> brands;
	
	/**
	 * Not synchronized. The instance stays for the life of the process unless setDataContainer
	 * replaces it.
	 */
	public static CherriPikDataContainer getDataContainer(){
		if(dataContainer == null)
			dataContainer = new CherriPikDataContainer();
		return dataContainer;
	}

	public UserManager getUserManager() {
		if(userManager == null)
			userManager = new UserManagerImpl();
		return userManager;
	}

	/**
	 * The Context is used only on the first call; later calls return the existing helper whatever
	 * Context they pass.
	 */
	public DatabaseHelper getDatabaseHelper(Context c) {
		if(databaseHelper == null)
			databaseHelper = new DatabaseHelper(c);
		return databaseHelper;
	}

	public static void setDataContainer(CherriPikDataContainer dataContainer) {
		CherriPikDataContainer.dataContainer = dataContainer;
	}

	public void setDatabaseHelper(DatabaseHelper databaseHelper) {
		// Passing null also calls OpenHelperManager.release() before the reference is dropped. Any
		// exception from the release is printed and ignored.
		if(databaseHelper == null){
			try{
				OpenHelperManager.release();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		this.databaseHelper = databaseHelper;
	}

	public CategoryWrapper getCurreCategoryWrapper() {
		if(curreCategoryWrapper == null){
			try {
				// The loaded category is stored on the instance that getDataContainer() returns.
				// The return below sees it only when that instance is this object.
				getDataContainer().setCurreCategoryWrapper(
						getUserManager().getCategoryById(
								getDataContainer().getDatabaseHelper(CherriPikApplication.getAppContext()),
								DataUtils.getSelecetedCatId()));
			} catch (Exception e) {
			}
		}
		// Stays null if loading threw, so the next call tries to load it again.
		return curreCategoryWrapper;
	}

	public void setCurreCategoryWrapper(CategoryWrapper curreCategoryWrapper) {
		this.curreCategoryWrapper = curreCategoryWrapper;
	}
	
	public ArrayList<CategoryLocationDetailWrapper> getCurrentBrandLocations() {
		return currentBrandLocations;
	}

	public void setCurrentBrandLocations(
			ArrayList<CategoryLocationDetailWrapper> currentBrandLocations) {
		this.currentBrandLocations = currentBrandLocations;
	}

	public CameraPosition getCurrentCameraPosition() {
		return currentCameraPosition;
	}

	public void setCurrentCameraPosition(CameraPosition currentCameraPosition) {
		this.currentCameraPosition = currentCameraPosition;
	}
	
	public boolean isSelectedBrandOffer() {
		return selectedBrandOffer;
	}

	public void setSelectedBrandOffer(boolean selectedBrandOffer) {
		this.selectedBrandOffer = selectedBrandOffer;
	}

	public SearchLocation getHereNowLocation() {
		return hereNowLocation;
	}

	public void setHereNowLocation(SearchLocation hereNowLocation) {
		this.hereNowLocation = hereNowLocation;
	}

	public ArrayList<BrandLocation> getSelectedBrandLocationsForShowOnMap() {
		return selectedBrandLocationsForShowOnMap;
	}

	public void setSelectedBrandLocationsForShowOnMap(
			ArrayList<BrandLocation> selectedBrandLocationsForShowOnMap) {
		this.selectedBrandLocationsForShowOnMap = selectedBrandLocationsForShowOnMap;
	}

	public boolean isDataUpdatedOnMap() {
		return dataUpdatedOnMap;
	} 

	public void setDataUpdatedOnMap(boolean dataUpdatedOnMap) {
		this.dataUpdatedOnMap = dataUpdatedOnMap;
	}

	/**
	 * As with the database helper, the Context only matters on the call that first creates the
	 * loader.
	 */
	public ImageLoader getImageLoader(Context c) {
		if(imageLoader == null)
			imageLoader = new ImageLoader(c);
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public HashMap<Integer, BrandWrapper> getBrands() {
		// A null map, whether from an earlier failed load or from setBrands(null), makes this call
		// parse the JSON again; a failure here also returns null.
		if(brands == null){
			try {
				brands = DataUtils.extractAllBrandsHashMapFromJson();
			} catch (Exception e) {
			}
		}
		return brands;
	}

	public void setBrands(HashMap<Integer, BrandWrapper> brands) {
		this.brands = brands;
	}

}
