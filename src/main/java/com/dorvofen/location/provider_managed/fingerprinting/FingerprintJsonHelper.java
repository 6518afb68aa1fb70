package com.dorvofen.location.provider_managed.fingerprinting;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Class to help parse annotated data.
 */
public class FingerprintJsonHelper {

    /**
     * Matching between readings and beacons is done on lowercase ids, built lazily inside
     * getAggregatedReadings.
     */
    public final String TAG = FingerprintJsonHelper.class.getSimpleName();

    public List<FingerprintBeacon> beacons = null;
    public List<FingerprintReading> fingerprints = null;
    public HashMap<String, FingerprintBeacon> beaconMapping = new HashMap<>();

    /**
     * Constructs an object for parsing the data file representing annotated data.
     *
     * @param beaconsArray the beacons read from the "data" key of the beacons JSON file
     * @param fingerprintArray the readings read from the "data" key of the fingerprint JSON file
     */
    public FingerprintJsonHelper(List<FingerprintBeacon> beaconsArray, List<FingerprintReading> fingerprintArray) {

        beacons = beaconsArray;
        fingerprints = fingerprintArray;
    }

    /**
     * Aggregates information from annotated sessions to generate readings that can be manipulated.
     *
     * @return readings extracted and formulated from the original annotated sessions.
     */
    public ArrayList<AggregatedReading> getAggregatedReadings() throws IOException {

        ArrayList<AggregatedReading> readings = new ArrayList<>();
        // beaconMapping is filled on every call and never cleared, so beacons from earlier calls
        // stay mapped. Among beacons sharing an id ignoring case, the last one wins.
        try {
            for(FingerprintBeacon beacon : beacons) {
                beaconMapping.put(beacon.getId().toLowerCase(Locale.getDefault()), beacon);
            }

            // Readings with no beaconId, or whose id matches no beacon, are dropped without
            // logging.
            for(FingerprintReading reading : fingerprints) {
                if(reading.beaconId == null) {
                    continue; // Read a poi not associated with beacon
                }
                FingerprintBeacon beacon = beaconMapping.get(reading.beaconId.toLowerCase(Locale.getDefault()));
                if(beacon == null) continue;

                AggregatedReading aggreatedReading = new AggregatedReading();
                aggreatedReading.location = reading.location;
                aggreatedReading.heading = reading.heading;
                // The uuid is lowercased so that it matches the lowercase campaign uuids.
                aggreatedReading.uuid = beacon.getUuid().toLowerCase();
                aggreatedReading.major = beacon.getMajor();
                aggreatedReading.minor = beacon.getMinor();
                aggreatedReading.rssi = reading.rssi;
                aggreatedReading.hAccuracy = reading.hAccuracy;
                aggreatedReading.chirpCount = reading.chirpCount;

                readings.add(aggreatedReading);
            }
        }
        catch (Exception e) {
            Log.d(TAG, "Exception thrown when getting aggregated readings -- Message: "
                    + e.getMessage());
            throw new IOException(e.getMessage());
        }
        return readings;
    }
}
