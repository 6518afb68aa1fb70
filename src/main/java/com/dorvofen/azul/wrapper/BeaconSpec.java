/*
 * Placement record for one beacon: its identity, floor, coordinates, the three beacon identifiers,
 * mounting height, reference RSSI at one metre and whether it is a portal beacon.
 */
package com.dorvofen.azul.wrapper;

public class BeaconSpec {
    public int id;
    public String name;
    public long floorId;
    public int floorLevel;
    public double lat;
    public double lon;

    public String id1;
    public String id2;
    public String id3;

    public float deployementHeight;
    public float avgRSSIAtOneMeter;
    public boolean isPortalBeacon;

    /**
     * Stores all twelve arguments as given with no validation; every field stays public and
     * writable afterwards.
     */
    public BeaconSpec(int id, String name, long floorId, int floorLevel, double lat, double lon, String id1, String id2, String id3, float deployementHeight, float avgRSSIAtOneMeter, boolean isPortalBeacon) {
        this.id = id;
        this.name = name;
        this.floorId = floorId;
        this.floorLevel = floorLevel;
        this.lat = lat;
        this.lon = lon;
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
        this.deployementHeight = deployementHeight;
        this.avgRSSIAtOneMeter = avgRSSIAtOneMeter;
        this.isPortalBeacon = isPortalBeacon;
    }
}
