/*
 * Declares the local persistence operations the app performs through a DatabaseHelper: brand and
 * category lists, recent, home and saved search locations, cached category-location search results
 * and offer view records. Each method takes the DatabaseHelper as an argument instead of holding
 * one, so an implementation keeps no database handle of its own and the caller picks which helper
 * is used. Every method declares throws Exception, so callers must catch or pass on failures from
 * any call.
 */
package com.renbetia.cherripik.manager;

import com.renbetia.cherripik.dao.DatabaseHelper;
import com.renbetia.cherripik.model.MyLocationDTO;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationWrapper;
import com.renbetia.cherripik.wrapper.CategoryWrapper;
import com.renbetia.cherripik.wrapper.OfferRecordWrapper;
import com.renbetia.cherripik.wrapper.SearchLocation;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public interface UserManager {

    ArrayList<BrandWrapper> getBrands(DatabaseHelper databaseHelper) throws Exception;

    /**
     * Returns a list rather than void, so the caller can keep using the wrappers as they come back
     * from the save.
     */
    ArrayList<BrandWrapper> saveBrands(DatabaseHelper databaseHelper,
                                       ArrayList<BrandWrapper> brandWrappers) throws Exception;

    /**
     * Favourites and my locations are kept by separate flags, so one call may keep either, both or
     * neither.
     */
    void resetDatabase(final DatabaseHelper databaseHelper, boolean keepFavorites, boolean keepMyLocations) throws Exception;

    ArrayList<CategoryWrapper> getCategories(DatabaseHelper databaseHelper) throws Exception;

    ArrayList<CategoryWrapper> saveCategories(DatabaseHelper databaseHelper,
                                              ArrayList<CategoryWrapper> categoryWrappers) throws Exception;

    /**
     * A second category read beside getCategories with the same parameters and return type, so
     * which one a screen needs depends on the implementation.
     */
    ArrayList<CategoryWrapper> getCategoriesExpandable(DatabaseHelper databaseHelper) throws Exception;

    CategoryWrapper updateCategory(final DatabaseHelper databaseHelper,
                                    CategoryWrapper categoryWrapper) throws Exception;

    /**
     * Takes and returns the whole list, so an order change is sent as one call for all categories
     * rather than one updateCategory call per category.
     */
    ArrayList<CategoryWrapper> updateCategoriesOrder(final DatabaseHelper databaseHelper,
                                                           ArrayList<CategoryWrapper> categoryWrappers) throws Exception ;

    CategoryWrapper getCategoryById(DatabaseHelper databaseHelper, int catId) throws Exception;



    ArrayList<SearchLocation> getRecentLocations(DatabaseHelper databaseHelper) throws Exception;

    SearchLocation saveRecentLocation(DatabaseHelper databaseHelper, SearchLocation searchLocation) throws Exception;

    void clearSearchLocations(DatabaseHelper databaseHelper) throws Exception;

    /**
     * The plural counterpart of updateMyLocation: it takes a list and returns nothing.
     */
    void updateMyLocations(DatabaseHelper databaseHelper, ArrayList<SearchLocation> searchLocations) throws Exception;

    SearchLocation saveHomeLocation(DatabaseHelper databaseHelper, SearchLocation searchLocation) throws Exception;

    /**
     * Of the three home-location calls, isHomeLocation tests a given location, getHomeLocation
     * needs no argument, and removeHomeLocation takes the location to clear.
     */
    boolean isHomeLocation(DatabaseHelper databaseHelper, SearchLocation searchLocation) throws Exception;
    SearchLocation getHomeLocation(DatabaseHelper databaseHelper) throws Exception;
    SearchLocation removeHomeLocation(DatabaseHelper databaseHelper, SearchLocation searchLocation) throws Exception;

    SearchLocation saveMyLocation(DatabaseHelper databaseHelper, SearchLocation searchLocation) throws Exception;

    SearchLocation updateMyLocation(DatabaseHelper databaseHelper, SearchLocation searchLocation) throws Exception;

    ArrayList<SearchLocation> updateMyLocationOrder(DatabaseHelper databaseHelper, ArrayList<SearchLocation> searchLocations) throws Exception;

    ArrayList<SearchLocation> getMyLocations(DatabaseHelper databaseHelper) throws Exception;

    /**
     * Unlike isHomeLocation, this returns the stored MyLocationDTO rather than a boolean, so a
     * caller can read the saved entry as well as test for it.
     */
    MyLocationDTO isMyLocation(DatabaseHelper  databaseHelper, SearchLocation searchLocation) throws Exception;

    boolean removeMyLocation(DatabaseHelper databaseHelper, SearchLocation searchLocation) throws Exception;

    /**
     * radiusPoints is a list of coordinates given alongside count. The contract fixes neither its
     * length nor its order.
     */
    CategoryLocationWrapper getCategoryLocationsByCardinalPoints(DatabaseHelper databaseHelper,
                                                                 CategoryLocationWrapper baseSearchWrapper,
                                                                 ArrayList<LatLng> radiusPoints, int count) throws Exception;

    /**
     * Unlike the cardinal-points query, this takes no point list, only the base wrapper and count.
     */
    CategoryLocationWrapper getCategoryLocationsByExactBasePoint(DatabaseHelper databaseHelper, CategoryLocationWrapper baseSearchWrapper, int count) throws Exception;

    /**
     * Takes the same CategoryLocationWrapper type that the two lookups above return, so a result
     * can be saved and read back in the same shape.
     */
    CategoryLocationWrapper saveCategoryLocations(DatabaseHelper databaseHelper, CategoryLocationWrapper baseSearchWrapper) throws Exception;

    ArrayList<OfferRecordWrapper> getOfferRecords(DatabaseHelper databaseHelper, int offerId) throws Exception;

    /**
     * limitExceeded comes from the caller rather than being worked out from the record, so the
     * caller must decide it before saving.
     */
    OfferRecordWrapper saveOfferRecord(DatabaseHelper databaseHelper, OfferRecordWrapper offerRecordWrapper, boolean limitExceeded) throws Exception;

    /**
     * Keyed by offerId alone, like getOfferRecords, so both work across all records for one offer.
     */
    boolean isOfferRedeamable(DatabaseHelper databaseHelper, int offerId) throws Exception;

    int getMaxCatRowIndex(DatabaseHelper databaseHelper) throws Exception;

    /**
     * Sets the home location by id instead of by a SearchLocation object, unlike saveHomeLocation.
     */
    void saveHomeLocationById(DatabaseHelper databaseHelper, int id) throws Exception;
}
