package com.renbetia.cherripik.common.listener;

import com.renbetia.cherripik.wrapper.LoginResponse;

/** Receives the answer to the device's registration. */
public interface LoginResponseListener {
    void gotResponse(LoginResponse response);
}
