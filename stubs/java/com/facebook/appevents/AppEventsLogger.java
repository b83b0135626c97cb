/*
 * Stand-in for the Facebook Android SDK's AppEventsLogger, written for this project (not the
 * SDK's code): logs when the app's screen comes to the front and leaves it.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getClass().getSimpleName());
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, "deactivateApp " + context.getClass().getSimpleName());
    }
}
