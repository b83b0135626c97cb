/*
 * Callback interface whose single method passes a list of BrandLocation objects to the
 * implementer.
 */
package com.renbetia.cherripik.common.listener;

import com.renbetia.cherripik.wrapper.BrandLocation;

import java.util.ArrayList;

/** Receives a brand's locations. */
public interface BrandLocationsResponseListener {
    void gotResponse(ArrayList<BrandLocation> response);
}
