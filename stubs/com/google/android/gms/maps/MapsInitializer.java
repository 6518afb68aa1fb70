/*
 * Stand-in for the Google Maps SDK's map (play-services-maps), whose renderer needs Play services, which
 * don't run here: only the public members the app and the maps SDK call, keeping the state they set
 * (markers, shapes, camera). No map is rendered. It takes the place of the library's own class of the name.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {}

    /** Nothing to load for this map: always a success. */
    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
