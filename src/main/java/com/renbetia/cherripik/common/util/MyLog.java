/*
 * Forwards each tag and message unchanged to android.util.Log at info, debug or error level, the
 * error form with the throwable.
 */
package com.renbetia.cherripik.common.util;

import android.util.Log;

/**
 * The app's log, over android.util.Log.
 */
public class MyLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
