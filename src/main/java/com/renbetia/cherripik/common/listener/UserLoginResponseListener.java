package com.renbetia.cherripik.common.listener;

import com.renbetia.cherripik.wrapper.LoginResponse;

/** Receives the answer to a user's registration. */
public interface UserLoginResponseListener {
    void gotResponse(LoginResponse response);
}
