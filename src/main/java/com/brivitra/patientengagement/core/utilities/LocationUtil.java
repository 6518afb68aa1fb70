/*
 * Reports whether the device's location services are on, by asking the system LocationManager
 * through the compatibility helper.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.core.location.LocationManagerCompat;

/**
 * Location helpers.
 */
public final class LocationUtil {

    private LocationUtil() {
    }

    /**
     * @return true when the device's location services are turned on
     */
    public static boolean isLocationEnabled(@NonNull Context context) {
        // getSystemService may return null; that case counts as location off rather than throwing.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }
}
