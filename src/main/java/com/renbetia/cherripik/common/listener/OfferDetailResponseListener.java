/*
 * Callback interface whose single method passes one OfferDetailWrapper to the implementer.
 */
package com.renbetia.cherripik.common.listener;

import com.renbetia.cherripik.wrapper.OfferDetailWrapper;

/** Receives an offer's details. */
public interface OfferDetailResponseListener {
    void gotResponse(OfferDetailWrapper response);
}
