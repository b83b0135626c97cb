/*
 * Groups offers by brand id so that a category view can show one offer per brand and a brand view
 * can show all of one brand's offers. addOfferWrapper fills the map and both carousel getters read
 * from it. The default LinkedHashMap keeps brands in the order their first offer was added.
 */
package com.renbetia.cherripik.wrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OfferDataWrapper {

    private int               id;
    private int               catId;

    private Map<Integer, ArrayList<OfferWrapper>> offerWrappersToBrands = new LinkedHashMap<Integer, ArrayList<OfferWrapper>>();

    public OfferDataWrapper() {

    }

    /**
     * Creates the brand's list the first time that brand appears, so each key maps to a non-empty
     * list that holds its offers in the order they were added.
     */
    public void addOfferWrapper(OfferWrapper offerWrapper) {

        if (offerWrappersToBrands.containsKey(offerWrapper.getBrandId())) {
            offerWrappersToBrands.get(offerWrapper.getBrandId()).add(offerWrapper);
        }
        else {
            offerWrappersToBrands.put(offerWrapper.getBrandId(), new ArrayList<OfferWrapper>());
            offerWrappersToBrands.get(offerWrapper.getBrandId()).add(offerWrapper);
        }

    }

    public ArrayList<OfferWrapper> getOffersForCatCarousel() {

        ArrayList<OfferWrapper> offerWrappers = new ArrayList<OfferWrapper>();

        // The first offer of each brand represents it in the category carousel
        for (ArrayList<OfferWrapper> offers : offerWrappersToBrands.values()) {
            if (offers.size() > 0) {
                offerWrappers.add(offers.get(0));
            }
        }
        return offerWrappers;

    }

    /**
     * Returns the live list rather than a copy, or null when the brand id has no offers.
     */
    public ArrayList<OfferWrapper> getOffersForBrandCarousel(int brandId) {
        return offerWrappersToBrands.get(brandId);
    }

    @Override
    public String toString() {
        return "toString ==  id: " + id + "    catId:" + catId
                + "  offerWrappersToBrands: " + offerWrappersToBrands.size();
    }

    public int getId() {
        return id;
    }

    public Map<Integer, ArrayList<OfferWrapper>> getOfferWrappersToBrands() {
        return offerWrappersToBrands;
    }

    /**
     * Replaces the whole map; carousel order then follows the given map's iteration order.
     */
    public void setOfferWrappersToBrands(HashMap<Integer, ArrayList<OfferWrapper>> offerWrappersToBrands) {
        this.offerWrappersToBrands = offerWrappersToBrands;
    }

}
