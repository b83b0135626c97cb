/*
 * Stand-in for Google Play services Maps' VisibleRegion, written for this project (not the
 * library's code): the area of the map a Projection sees.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
