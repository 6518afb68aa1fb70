/*
 * Holds one indoor position fix as public mutable fields (coordinates, floor identifiers, a
 * confidence value and a timestamp), with a toString that prints every field for logging.
 */
package com.dorvofen.location.provider_managed.wrapper;

public class IndoorLocation {

    public double lat;
    public double lon;
    public long floorId;
    public int floorLevel;
    public float confidenceFactor;
    public double timestamp;

    /**
     * Leaves floorLevel, confidenceFactor and timestamp at their default of zero.
     */
    public IndoorLocation(double lat, double lon, long floorId) {
        this.lat = lat;
        this.lon = lon;
        this.floorId = floorId;
    }

    /**
     * confidenceFactor is set by neither constructor; it stays 0 until a caller assigns the field.
     */
    public IndoorLocation(double lat, double lon, long floorId, int floorLevel, double timestamp) {
        this.lat = lat;
        this.lon = lon;
        this.floorId = floorId;
        this.floorLevel = floorLevel;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "[lat = " + lat + "] "
                + "[lon = " + lon + "] "
                + "[floorId = " + floorId + "] "
                + "[floorLevel = " + floorLevel + "] "
                + "[confidenceFactor = " + confidenceFactor + "] "
                + "[timestamp = " + timestamp + "]";
    }
}
