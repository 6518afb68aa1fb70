/*
 * Mutable record that joins a fingerprint reading with its beacon's uuid, major and minor. It is
 * filled field by field and written as one comma-separated line by toString. hAccuracy is not part
 * of that line, and toString needs location set because it reads its latitude and longitude
 * directly.
 */
package com.dorvofen.location.provider_managed.fingerprinting;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

/**
 * A class representing a single reading observed from according to an annotated data file.
 */

public class AggregatedReading {

    /**
     * Keeps at least two integer digits and one or two decimals, so an RSSI of 5 prints as 05.0
     * and -59.456 prints as -59.46.
     */
    public static final DecimalFormat FORMATTER = new DecimalFormat("#00.0#");
    public static final String COMMA = ",";

    public int snapshotId = 0;
    public LatLng location = null;
    public double heading = 0.0;
    public String uuid = null;
    public int major = 0;
    public int minor = 0;
    public float rssi = 0;
    public float hAccuracy = 0;
    public float standardDeviation = 0;
    public int chirpCount = 0;

    public AggregatedReading() {}


    @Override
    public String toString() {
        return snapshotId +
                COMMA +
                location.latitude +
                COMMA +
                location.longitude +
                COMMA +
                heading +
                COMMA +
                uuid +
                COMMA +
                major +
                COMMA +
                minor +
                COMMA +
                FORMATTER.format(rssi) +
                COMMA +
                standardDeviation +
                COMMA +
                chirpCount;
    }
}
