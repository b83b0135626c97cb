/*
 * Stand-in for Google Play services' ConnectionResult, written for this project (not the
 * library's code): the status code GooglePlayServicesUtil answers with.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
