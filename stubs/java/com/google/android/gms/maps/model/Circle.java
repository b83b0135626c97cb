/*
 * Stand-in for Google Play services Maps' Circle, written for this project (not the library's
 * code). The app only declares fields of this type and never adds a circle to a map, so the type
 * carries nothing.
 */
package com.google.android.gms.maps.model;

public final class Circle {

    private Circle() {
    }
}
