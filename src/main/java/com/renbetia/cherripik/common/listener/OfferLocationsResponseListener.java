package com.renbetia.cherripik.common.listener;

import com.renbetia.cherripik.wrapper.LocationsWithOfferWrapper;

import java.util.ArrayList;

/** Receives the locations that carry an offer. */
public interface OfferLocationsResponseListener {
    void gotResponse(ArrayList<LocationsWithOfferWrapper> response);
}
