/*
 * Stand-in for Google Play services Maps' CameraUpdate, written for this project (not the
 * library's code): a camera move made by CameraUpdateFactory, worked out against the camera and
 * view size of the map it is applied to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
