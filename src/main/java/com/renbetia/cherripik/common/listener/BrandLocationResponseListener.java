/*
 * Callback interface whose single method passes one BrandLocation to the implementer.
 */
package com.renbetia.cherripik.common.listener;

import com.renbetia.cherripik.wrapper.BrandLocation;

/** Receives one location's details. */
public interface BrandLocationResponseListener {
    void gotResponse(BrandLocation response);
}
