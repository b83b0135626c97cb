package com.renbetia.cherripik.common.listener;

/** Receives a task's integer result. */
public interface IntegerResponseListener {
    void gotResponse(Integer response);
}
