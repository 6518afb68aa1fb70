/*
 * Labelled debug point on a floor; toString prints [PrismDebugDot: 1.5, 2.5 ,7 ,A] for lat 1.5,
 * lon 2.5, floor 7 and label A.
 */
package com.dorvofen.azul.wrapper;

public class PrismDebugDot {
    public double lat;
    public double lon;
    public long floorId;
    public String label;
    public PrismDebugDot(double lat, double lon, long floorId, String label) {
        this.lat=lat;
        this.lon=lon;
        this.floorId=floorId;
        this.label=label;
    }

    @Override
    public String toString() {
        return "[PrismDebugDot: " + lat + ", " + lon + " ," + floorId + " ," + label + "]";
    }
}
