/*
 * Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves: only the
 * public members the app calls, keeping the state they set. No map is rendered.
 */
package com.amazon.geo.mapsv2;

public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
