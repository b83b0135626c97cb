/*
 * Stand-in for Google Play services Maps' UiSettings, written for this project (not the library's
 * code): the map's control settings. The stand-in's map draws neither control, so they keep nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
