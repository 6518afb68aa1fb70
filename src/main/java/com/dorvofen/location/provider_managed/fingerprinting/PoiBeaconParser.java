package com.dorvofen.location.provider_managed.fingerprinting;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

/**
 * Utility class to parse data from JSON files including poi.json (baseline information for a
 * particular site) and versions of beacon.json files (baseline information except properties can be
 * overriden for application specific needs).
 */

public class PoiBeaconParser {

    public static final int LOCATION_MARKER = 20002;
    public static final float DEFAULT_AVERAGE_RSSI_AT_ONE_METER = -59.5f;
    public static final int DEFAULT_DEPLOYMENT_HEIGHT = 1;

    /**
     * Read and perform formatting for beacon - information associated with beacon assumed to be
     * passed in as single description string in format: UUID:[UUID - String] Major.Minor:[Major -
     * Hex].[Minor - Hex]<Optional String>: <Optional String> isPortal: <Optional> true.
     *
     * @param poiBeaconStr beacon information read from poi.json
     * @return instance representing information associated with supplied beacon text
     * @throws IllegalFormatException if beacon format changes
     */
    public PoiBeacon readBeacon(String poiBeaconStr) throws IllegalFormatException {

        // The first colon is assumed to end the "UUID:" prefix, so the uuid is the text between it
        // and "Major.Minor", trimmed.
        int uuidIndex = poiBeaconStr.indexOf(":");
        int majMinIndex = poiBeaconStr.indexOf("Major.Minor");

        PoiBeacon beacon = new PoiBeacon();
        if (uuidIndex != -1 && majMinIndex != -1) {
            // ignore "UUID:" string
            beacon.uuid = poiBeaconStr.substring(uuidIndex + 1, majMinIndex).trim();
        }

        // The second colon is taken as the start of the major.minor values. If none exists,
        // indexOf gives -1 and parsing restarts from index 0.
        uuidIndex = poiBeaconStr.indexOf(":", uuidIndex + 1);

        int isPortalKey = poiBeaconStr.indexOf("isPortal");

        // Any text after "isPortal" is cut off, so "1A.2B isPortal: true" leaves "1A.2B ".
        String majMinFormatted =
                isPortalKey != -1
                        ? poiBeaconStr.substring(uuidIndex + 1, isPortalKey)
                        : poiBeaconStr.substring(uuidIndex + 1);

        String[] majMinSplit = majMinFormatted.split("\\.");

        // major and minor values are hex: require a length of 2 as a sanity check
        if (majMinSplit != null && majMinSplit.length == 2) {
            // Hex parsing means "1A" becomes 26. Bad digits throw NumberFormatException, which
            // readBeaconPois turns into an IOException.
            beacon.major =  Integer.valueOf(majMinSplit[0].trim(), 16);
            beacon.minor = Integer.valueOf(majMinSplit[1].trim(), 16);
        }
      beacon.isPortal = isPortalKey != -1;
      return beacon;
    }

    /**
     * Formatted text to be used by SDK.
     *
     * @param poisJson poi.json version of file containing beacon information
     * @return format text representing the beacon.json of the associated key points of interest
     * @throws IOException if the JSON or a beacon description can't be parsed
     */
    public String readBeaconPois(String poisJson) throws IOException {
        ArrayList<PoiBeacon> beacons = new ArrayList<>();
        List<Poi> pois = readPois(poisJson);

        if (pois == null) pois = new ArrayList<>();

        for (Poi p : pois) {

            // Only POIs of the location-marker type are treated as beacons.
            if (p.getPoiType() != LOCATION_MARKER) continue;

            String description = p.getDescription();
            PoiBeacon beacon;

            try {
                beacon = readBeacon(description);
            } catch (IllegalFormatException | NumberFormatException e) {
                throw new IOException(e.getMessage());
            }

            beacon.name = p.getName();
            beacon.location = p.getLocation();
            beacon.floorId = p.getFloorId();
            beacon.floorLevel = p.getLevel();
            // Every generated beacon gets the same fixed RSSI at one metre and deployment height.
            beacon.avgRSSIAtOneMeter = DEFAULT_AVERAGE_RSSI_AT_ONE_METER;
            beacon.deploymentHeight = DEFAULT_DEPLOYMENT_HEIGHT;

            // Beacons whose description lacked either "UUID:" or "Major.Minor" have no uuid and
            // are left out.
            if (beacon.uuid != null) {
                beacons.add(beacon);
            }
        }

        PoiBeaconsJson beaconsJson = new PoiBeaconsJson(beacons);

        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<PoiBeaconsJson> jsonAdapter = moshi.adapter(PoiBeaconsJson.class);
        // Serialised under "data", the same top-level key the beacons file uses.
        return jsonAdapter.toJson(beaconsJson);
    }

    public List<FingerprintBeacon> readBeacons(String beaconsJson) throws IOException {
      Moshi moshi = new Moshi.Builder().build();
      JsonAdapter<BeaconsJson> jsonAdapter = moshi.adapter(BeaconsJson.class);
      // Empty input or a JSON null gives null, which here becomes an empty list.
      BeaconsJson beacons = jsonAdapter.fromJson(beaconsJson);

      List<FingerprintBeacon> retVal = new ArrayList<>();
      if (beacons != null) {
        retVal.addAll(beacons.getBeacons());
      }

      return retVal;
    }

    public List<FingerprintReading> readFingerprints(String fingerprintsJson) throws IOException {
      Moshi moshi = new Moshi.Builder().build();
      JsonAdapter<FingerprintsJson> jsonAdapter = moshi.adapter(FingerprintsJson.class);
      FingerprintsJson fingerprints = jsonAdapter.fromJson(fingerprintsJson);

      List<FingerprintReading> retVal = new ArrayList<>();
      if (fingerprints != null) {
        retVal.addAll(fingerprints.getFingerprints());
      }

      return retVal;

    }

    /**
     * @param poisJson text from the JSON file representing all of a project's points of interest
     * @return list of all POIs baseline information supplied from JSON
     * @throws IOException invalid JSON file format supplied
     */
    public List<Poi> readPois(String poisJson) throws IOException {
      Moshi moshi = new Moshi.Builder().build();
      JsonAdapter<PoisJson> jsonAdapter = moshi.adapter(PoisJson.class);
      PoisJson pois = jsonAdapter.fromJson(poisJson);
      // Throws NullPointerException if fromJson returns null, and returns null when the JSON has
      // no "data" key.
      return pois.getData();
    }
}
