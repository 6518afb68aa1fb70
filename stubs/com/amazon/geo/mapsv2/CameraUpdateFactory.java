/*
 * Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves: only the
 * public members the app calls, keeping the state they set. No map is rendered.
 */
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }
}
