package com.dorvofen.location.provider_managed.fingerprinting;

import com.google.android.gms.maps.model.LatLng;

/**
 * A class representing a single reading observed from according to an annotated data file.
 */

public class FingerprintReading {

    /**
     * A null beaconId marks a reading with no beacon, and it is skipped during aggregation.
     */
    public String beaconId = null;
    public LatLng location = null;
    public double heading = 0.0;
    public float rssi = 0;
    public float hAccuracy = 0;
    public int chirpCount = 0;

    public FingerprintReading() {}
}
