/*
 * Stand-in for the Google Maps SDK's map (play-services-maps), whose renderer needs Play services, which
 * don't run here: only the public members the app and the maps SDK call, keeping the state they set
 * (markers, shapes, camera). No map is rendered. It takes the place of the library's own class of the name.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move: the camera position it gives from the current one.
 */
public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition apply(CameraPosition current) {
        return change.apply(current);
    }
}
