package com.dorvofen.location_core;

import android.location.LocationListener;

/**
 * Use android.location.LocationListener for Location Updates and {@link #onLocationUpdateFailed(PwLocationUpdateResult)} Method to capture failure location updates information.
 */
public interface PwLocationListener extends LocationListener {

    /**
     * Called when a there has been a error providing location updates {@link android.location.LocationListener}
     */
    void onLocationUpdateFailed(PwLocationUpdateResult pwLocationUpdateResult);
}
