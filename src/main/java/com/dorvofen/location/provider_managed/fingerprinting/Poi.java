package com.dorvofen.location.provider_managed.fingerprinting;

import com.google.android.gms.maps.model.LatLng;

/**
 * One point of interest of a building's points file ("data" list), with the fields the beacon
 * parser reads; a location marker's description names its beacon.
 */
public class Poi {
    public String name;
    public String description;
    public long poiType;
    public int floorId;
    public int level;
    public LatLng location;

    public Poi() {}

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getPoiType() {
        return poiType;
    }

    public int getFloorId() {
        return floorId;
    }

    public int getLevel() {
        return level;
    }

    public LatLng getLocation() {
        return location;
    }
}
