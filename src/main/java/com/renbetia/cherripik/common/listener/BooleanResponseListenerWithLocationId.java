package com.renbetia.cherripik.common.listener;

/** Receives a row action's result with the location id and the row's position. */
public interface BooleanResponseListenerWithLocationId {
    void gotResponse(Boolean response, int locationId, int position);
}
