/*
 * Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves: only the
 * public members the app calls, keeping the state they set. No map is rendered.
 */
package com.amazon.geo.mapsv2.model;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
