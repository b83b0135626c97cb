/*
 * Pairs a map marker with a radius and a location id so that markers can be sorted by radius.
 * compareTo orders them ascending by radius and unboxes it, so every instance being sorted needs a
 * non-null radius.
 */
package com.renbetia.cherripik.wrapper;

import com.google.android.gms.maps.model.Marker;

public class MarkerPositionWithRadius implements Comparable<MarkerPositionWithRadius> {

    private Marker marker;
    private Double radius;
    private int locationId;

    public MarkerPositionWithRadius(Marker marker, Double radius, int locationId) {
        this.marker = marker;
        this.radius = radius;
        this.locationId = locationId;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Double getRadius() {
        return radius;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    @Override
    public int compareTo(MarkerPositionWithRadius o) {
        // Ascending order: a radius of 1.5 sorts before 3.0.
        return Double.compare(radius, o.getRadius());
    }

    @Override
    public String toString() {
        // Dereferences marker, so it needs a non-null marker.
        return "Radius: " + radius + "   this.marker.getPosition():" + this.marker.getPosition() + "   LocationId:"
                + locationId;
    }
}
