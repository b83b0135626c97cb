package com.renbetia.cherripik.common.util;

import android.util.Log;

/**
 * The app's log, over android.util.Log; LOG turns it off for a release.
 */
public class MyLog {
    public static boolean LOG = true;

    public static void i(String tag, String message) {
        if (LOG) Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        if (LOG) Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        if (LOG) Log.e(tag, message, e);
    }
}
