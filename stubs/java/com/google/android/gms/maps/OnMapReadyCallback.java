/*
 * Stand-in for Google Play services Maps' OnMapReadyCallback, written for this project (not the
 * library's code).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
