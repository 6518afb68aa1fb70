/*
 * Moshi model for a beacons JSON document, holding its beacons under the "data" array.
 */
package com.dorvofen.location.provider_managed.fingerprinting;

import java.util.ArrayList;
import java.util.List;

public class BeaconsJson {
    public List<FingerprintBeacon> data = new ArrayList<>();

    public List<FingerprintBeacon> getBeacons() {
        return data;
    }
}
