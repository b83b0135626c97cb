/*
 * Stand-in for Google Play services Maps' Marker, written for this project (not the library's
 * code): a marker on a stand-in GoogleMap, with its position, title, snippet, icon, visibility
 * and info window. Changes are reported to the map that holds it.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.model.internal.MarkerHost;

public final class Marker {

    private final MarkerHost host;
    private final LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, MarkerHost host) {
        this.host = host;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        host.onMarkerChanged(this);
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        host.onMarkerChanged(this);
    }

    /** The marker's image; null draws the map's default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.onMarkerChanged(this);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
        host.onMarkerChanged(this);
    }

    /** Opens the info window; a marker that is hidden or has no title shows none. */
    public void showInfoWindow() {
        if (visible && title != null) {
            infoWindowShown = true;
            host.onInfoWindowShown(this);
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        host.onMarkerChanged(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        host.onMarkerRemoved(this);
    }
}
