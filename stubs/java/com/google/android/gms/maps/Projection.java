/*
 * Stand-in for Google Play services Maps' Projection, written for this project (not the library's
 * code): turns LatLng into screen points and back for one camera and view size, in Web Mercator
 * with 256-pixel tiles (at zoom z the world is 256 * 2^z pixels wide). Like the real one it is a
 * snapshot: it does not follow later camera moves.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final double TILE_SIZE = 256.0;

    private final double centerX;
    private final double centerY;
    /** Pixels per world unit; the world is one unit wide and one unit high. */
    private final double scale;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.centerX = worldX(camera.target.longitude);
        this.centerY = worldY(camera.target.latitude);
        this.scale = TILE_SIZE * Math.pow(2.0, camera.zoom);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - centerX;
        // The nearest copy of the point, as the map repeats east and west.
        if (dx > 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        double dy = worldY(location.latitude) - centerY;
        return new Point((int) Math.round(width / 2.0 + dx * scale),
                (int) Math.round(height / 2.0 + dy * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double x, double y) {
        double worldX = centerX + (x - width / 2.0) / scale;
        double worldY = centerY + (y - height / 2.0) / scale;
        return new LatLng(latitudeAt(worldY), longitudeAt(worldX));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng topLeft = fromScreen(0, 0);
        LatLng bottomRight = fromScreen(width, height);
        double west = topLeft.longitude;
        double east = bottomRight.longitude;
        if (width / scale >= 1.0) {
            // The view is wider than the world: every longitude is visible.
            west = -180.0;
            east = 179.999999;
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(bottomRight.latitude, west),
                new LatLng(topLeft.latitude, east)));
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static double longitudeAt(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitudeAt(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * worldY))));
    }
}
