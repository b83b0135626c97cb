package com.renbetia.cherripik.common.listener;

/** Receives whether a task succeeded. */
public interface BooleanResponseListener {
    void gotResponse(Boolean response);
}
