/*
 * Stand-in for Google Play services Maps' CameraUpdateFactory, written for this project (not the
 * library's code): the camera moves the app makes.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike Google Play services, whose CameraUpdateFactory throws until the maps library has been
 * initialized, this stub builds its updates at any time.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return cameraPosition;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return CameraPosition.fromLatLngZoom(latLng, zoom);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return CameraPosition.fromLatLngZoom(current.target, zoom);
            }
        };
    }

    /**
     * Centres the bounds and takes the greatest zoom at which they fit in a box of the given
     * size, less the padding on each side. The map's own size does not matter here.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width,
            final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                if (east < west) {
                    east += 1.0;
                }
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                LatLng center = new LatLng(Projection.latitudeAt((north + south) / 2.0),
                        Projection.longitudeAt((west + east) / 2.0));

                double boxWidth = Math.max(1, width - 2 * padding);
                double boxHeight = Math.max(1, height - 2 * padding);
                double zoom = Double.POSITIVE_INFINITY;
                if (east - west > 0) {
                    zoom = log2(boxWidth / (Projection.TILE_SIZE * (east - west)));
                }
                if (south - north > 0) {
                    zoom = Math.min(zoom, log2(boxHeight / (Projection.TILE_SIZE * (south - north))));
                }
                return CameraPosition.fromLatLngZoom(center,
                        (float) Math.min(zoom, GoogleMap.MAX_ZOOM));
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
