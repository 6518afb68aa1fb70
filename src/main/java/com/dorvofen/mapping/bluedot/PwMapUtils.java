package com.dorvofen.mapping.bluedot;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

/**
 * A collection of static methods that help get data from different classes.
 */
public final class PwMapUtils {

    /**
     * Sentinel returned when a location's extras exist but carry no floorId; distinct from the -1
     * returned when the location or its extras are missing.
     */
    public static final int FLOOR_UNAVAILABLE = -88;

    /**
     * Returns a floorId from a {@link Location} object.
     *
     * @param location  The User's current location.
     * @return  The floorId the user is on, {@link #FLOOR_UNAVAILABLE} if the extras hold no floorId,
     *          or -1 if the location or its extras are missing.
     */
    public static long getFloorIdFromLocation(Location location) {
        // A null location is handled by catching the NullPointerException from getExtras, so
        // callers get -1 rather than an exception.
        try {
            Bundle extras = location.getExtras();
            if (extras != null) {
                return extras.getLong("com.dorvofen.location.LocationExtras.FloorId", FLOOR_UNAVAILABLE);
            }
        } catch (NullPointerException e) {
            Log.e("Location is returned back as null ", e.toString());
        }
        return -1;
    }

    /**
    * Returns location provider from a {@link Location} object.
    *
    * @param location  Indoors location object.
    * @return  The {@link String} representation of location provider user is on, or null if provider is unavailable.
    * */
    public static String getLocationProviderFromLocation(Location location) {
        // Unlike getFloorIdFromLocation, a null location here is rejected with an exception
        // instead of mapped to a sentinel.
        if (location == null) {
            throw new IllegalArgumentException("location can't be null");
        }
        Bundle extras = location.getExtras();
        if (extras != null) {
            return extras.getString("com.dorvofen.location.LocationExtras.Provider", null);
        }
        return null;
    }
}
