package com.renbetia.cherripik.common.listener;

import com.renbetia.cherripik.wrapper.BrandLocationOfferWrapper;

import java.util.ArrayList;

/** Receives the offers of one location. */
public interface BrandLocationOfferResponseListener {
    void gotResponse(ArrayList<BrandLocationOfferWrapper> response);
}
