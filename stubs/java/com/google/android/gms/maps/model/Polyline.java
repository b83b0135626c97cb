/*
 * Stand-in for Google Play services Maps' Polyline, written for this project (not the library's
 * code). The app only declares fields of this type and never adds a polyline to a map, so the
 * type carries nothing.
 */
package com.google.android.gms.maps.model;

public final class Polyline {

    private Polyline() {
    }
}
