/*
 * Single beacon sighting: three identifiers as strings, the second and third also kept as ints,
 * plus the raw RSSI.
 */
package com.dorvofen.azul.wrapper;

public class BeaconReading {
    public float rawRssi;
    public int id2Int;
    public int id3Int;
    public String id1;
    public String id2;
    public String id3;

    public BeaconReading() {}

    public String getId1() {
        return id1;
    }

    @Override
    public String toString() {
        return "["+id1 + " " + id2 + " " + id3 + " " + rawRssi + "]";
    }

    public BeaconReading(String id1, String id2, String id3, float rawRssi) {
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
        // Integer.parseInt throws NumberFormatException for null or non-numeric ids; the int
        // copies are not refreshed if id2 or id3 is reassigned later.
        this.id2Int = Integer.parseInt(id2);
        this.id3Int = Integer.parseInt(id3);
        this.rawRssi = rawRssi;
    }
}
