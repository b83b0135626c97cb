/*
 * Stand-in for Google Play services Maps' GoogleMap, written for this project (not the library's
 * code): a plain map that keeps the markers and the camera the app gives it, draws them on its
 * SupportMapFragment's view, follows the device's location while the my-location layer is on,
 * and calls the app's listeners when the camera moves, a marker or the map is tapped, the map has
 * loaded or the device moves. Camera changes are reported after the current main-thread task, as
 * the real map reports them after drawing the next frame.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.internal.MarkerHost;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    /** Size of the pin drawn for a marker without an icon. */
    private static final int DEFAULT_PIN_SIZE = 20;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private MapCanvasView view;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private boolean cameraChangePending;

    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    private boolean myLocationEnabled;
    private Location myLocation;
    private LocationListener locationListener;

    private final MarkerHost markerHost = new MarkerHost() {
        @Override
        public void onMarkerChanged(Marker marker) {
            redraw();
        }

        @Override
        public void onInfoWindowShown(Marker marker) {
            for (Marker other : markers) {
                if (other != marker && other.isInfoWindowShown()) {
                    other.hideInfoWindow();
                }
            }
            redraw();
        }

        @Override
        public void onMarkerRemoved(Marker marker) {
            markers.remove(marker);
            redraw();
        }
    };

    private final Runnable cameraChangeDispatch = new Runnable() {
        @Override
        public void run() {
            cameraChangePending = false;
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
            }
        }
    };

    GoogleMap(MapCanvasView view) {
        setView(view);
    }

    void setView(MapCanvasView view) {
        this.view = view;
        view.setMap(this);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.apply(camera, width(), height());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = CameraPosition.fromLatLngZoom(position.target, zoom);
        redraw();
        if (!cameraChangePending) {
            cameraChangePending = true;
            handler.post(cameraChangeDispatch);
        }
    }

    /** The camera goes straight to the new position; listeners hear of it as for moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerHost);
        markers.add(marker);
        redraw();
        return marker;
    }

    /** Takes every marker off the map. */
    public void clear() {
        for (Marker marker : new ArrayList<Marker>(markers)) {
            marker.remove();
        }
    }

    /**
     * Turns the my-location layer on or off. While it is on the map listens to the GPS and
     * network providers; without location permission the LocationManager's SecurityException
     * comes through.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            startLocationUpdates();
        } else {
            stopLocationUpdates();
            myLocation = null;
        }
        redraw();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /** The stand-in has no tiles to fetch, so the map counts as loaded once it is set up. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    // Called by SupportMapFragment: location updates stop while the fragment is paused.

    void onResume() {
        if (myLocationEnabled) {
            startLocationUpdates();
        }
    }

    void onPause() {
        stopLocationUpdates();
    }

    private void startLocationUpdates() {
        if (locationListener != null) {
            return;
        }
        LocationManager locationManager = (LocationManager) view.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onMyLocation(location);
            }
        };
        Location lastKnown = null;
        try {
            List<String> providers = locationManager.getAllProviders();
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers.contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0f, locationListener,
                            Looper.getMainLooper());
                    if (lastKnown == null) {
                        lastKnown = locationManager.getLastKnownLocation(provider);
                    }
                }
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
            myLocationEnabled = false;
            throw e;
        }
        // As a real map's layer, it shows the last known position as soon as it is on.
        if (lastKnown != null && myLocation == null) {
            onMyLocation(lastKnown);
        }
    }

    private void stopLocationUpdates() {
        if (locationListener != null) {
            LocationManager locationManager = (LocationManager) view.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    private void onMyLocation(Location location) {
        myLocation = location;
        redraw();
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    // Gestures, passed on by MapCanvasView.

    /** A tap on a marker goes to the marker listener; a tap elsewhere closes info windows. */
    void onTap(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                // The default: open the info window and centre the marker.
                marker.showInfoWindow();
                moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
            }
            return;
        }
        for (Marker other : new ArrayList<Marker>(markers)) {
            if (other.isInfoWindowShown()) {
                other.hideInfoWindow();
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreen(x, y));
        }
    }

    /** Zooms in one level; the tapped point stays under the finger. */
    void onDoubleTap(float x, float y) {
        if (camera.zoom >= MAX_ZOOM) {
            return;
        }
        LatLng target = getProjection().fromScreen((width() / 2.0 + x) / 2.0, (height() / 2.0 + y) / 2.0);
        moveCamera(CameraUpdateFactory.newLatLngZoom(target, camera.zoom + 1));
    }

    /** Drags the map by the given distance in pixels. */
    void onScroll(float distanceX, float distanceY) {
        LatLng target = getProjection().fromScreen(width() / 2.0 + distanceX, height() / 2.0 + distanceY);
        moveCamera(CameraUpdateFactory.newLatLngZoom(target, camera.zoom));
    }

    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && iconBounds(marker, projection).contains(x, y)) {
                return marker;
            }
        }
        return null;
    }

    /** The icon sits with its bottom centre on the marker's position. */
    private RectF iconBounds(Marker marker, Projection projection) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Bitmap bitmap = iconBitmap(marker);
        int width = bitmap != null ? bitmap.getWidth() : DEFAULT_PIN_SIZE;
        int height = bitmap != null ? bitmap.getHeight() : DEFAULT_PIN_SIZE;
        return new RectF(point.x - width / 2f, point.y - height, point.x + width / 2f, point.y);
    }

    private Bitmap iconBitmap(Marker marker) {
        BitmapDescriptor icon = marker.getIcon();
        return icon != null ? icon.getBitmap(view.getContext()) : null;
    }

    // Drawing, on MapCanvasView.

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE5, 0xE3, 0xDF));
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float density = view.getResources().getDisplayMetrics().density;

        if (myLocationEnabled && myLocation != null) {
            Point point = projection.toScreenLocation(
                    new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(point.x, point.y, 9 * density, paint);
            paint.setColor(Color.rgb(0x42, 0x85, 0xF4));
            canvas.drawCircle(point.x, point.y, 7 * density, paint);
        }

        for (Marker marker : markers) {
            if (!marker.isVisible()) {
                continue;
            }
            RectF bounds = iconBounds(marker, projection);
            Bitmap bitmap = iconBitmap(marker);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
            } else {
                paint.setColor(Color.rgb(0xDB, 0x44, 0x37));
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), DEFAULT_PIN_SIZE / 2f, paint);
            }
        }

        paint.setTextSize(14 * density);
        for (Marker marker : markers) {
            if (!marker.isInfoWindowShown()) {
                continue;
            }
            RectF icon = iconBounds(marker, projection);
            String text = marker.getSnippet() != null
                    ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle();
            String[] lines = text.split("\n");
            float lineHeight = paint.getFontSpacing();
            float textWidth = 0;
            for (String line : lines) {
                textWidth = Math.max(textWidth, paint.measureText(line));
            }
            float pad = 6 * density;
            RectF box = new RectF(icon.centerX() - textWidth / 2 - pad,
                    icon.top - lines.length * lineHeight - 2 * pad,
                    icon.centerX() + textWidth / 2 + pad, icon.top);
            paint.setColor(Color.WHITE);
            canvas.drawRect(box, paint);
            paint.setColor(Color.BLACK);
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], box.left + pad, box.top + pad + (i + 1) * lineHeight
                        - paint.descent(), paint);
            }
        }
    }

    private void redraw() {
        view.invalidate();
    }

    private int width() {
        int width = view.getWidth();
        return width > 0 ? width : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        int height = view.getHeight();
        return height > 0 ? height : view.getResources().getDisplayMetrics().heightPixels;
    }
}
