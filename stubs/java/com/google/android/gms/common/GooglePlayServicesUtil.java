/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, written for this project (not the
 * library's code). The stand-in maps are part of the app, so the services are always there.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** The services come with the app, so there is nothing a user could install or update. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** A dialog that tells the user the services can't be used; null when nothing is wrong. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services can't be used on this device (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
