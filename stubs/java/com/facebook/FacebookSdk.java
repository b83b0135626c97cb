/*
 * Stand-in for the Facebook Android SDK's FacebookSdk, written for this project (not the SDK's
 * code): part of a plain local sign-in and share service. Initialising keeps the application
 * context and loads the saved access token.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Context application = context.getApplicationContext();
        if (applicationContext != application) {
            applicationContext = application;
            AccessToken.loadCurrentAccessToken(application);
        }
    }

    static Context getApplicationContext() {
        return applicationContext;
    }
}
