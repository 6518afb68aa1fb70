/*
 * Moshi model that wraps parsed beacons under a "data" array. readBeaconPois builds one and
 * serializes it to text.
 */
package com.dorvofen.location.provider_managed.fingerprinting;

import java.util.List;

public class PoiBeaconsJson {
    public List<PoiBeacon> data;

    public PoiBeaconsJson() {}

    public PoiBeaconsJson(List<PoiBeacon> data) {
        this.data = data;
    }

    public List<PoiBeacon> getBeacons() {
        return data;
    }
}
