/*
 * Part of the stand-in for Google Play services Maps, written for this project (not the library's
 * code): how a Marker tells the map that holds it about changes. The stand-in's GoogleMap
 * implements it.
 */
package com.google.android.gms.maps.model.internal;

import com.google.android.gms.maps.model.Marker;

public interface MarkerHost {

    /** The marker's look (icon, visibility, title, snippet) changed. */
    void onMarkerChanged(Marker marker);

    /** The marker opened its info window; any other open one on the map closes. */
    void onInfoWindowShown(Marker marker);

    void onMarkerRemoved(Marker marker);
}
