/*
 * Converts a generic points-of-interest JSON document, whose entries sit under a top-level "data"
 * array, into beacon, node and edge JSON layouts, and builds an Android platform configuration
 * with hardware overrides applied. Each of the three generate methods parses the input text
 * afresh, maps entries to new objects with a fixed set of keys, and wraps them in a new {"data":
 * [...]} object. generateCustomConfig round-trips the building's configuration through JSON so
 * that overrideSettings can replace its top-level values from the input's "hardware" section. All
 * key names come from the shared static constants.
 */
package com.dorvofen.location.provider_managed;

import android.util.Log;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains functionality to generate Azul JSON files from generic poi.json data.
 */
public class JsonFileGenerator {

   public static final String TAG = JsonFileGenerator.class.getSimpleName();
   /**
    * Key inside the "hardware" object whose settings apply to all Android devices, before any
    * device-specific entry is applied.
    */
   public static final String ANDROID_KEY = "android";
   public static final String MAJOR_MINOR_HEX = "Major.Minor:";
   /**
    * The hex marker is not a substring of this one, so a decimal description never matches the hex
    * branch.
    */
   public static final String MAJOR_MINOR_DECIMAL = "Major.Minor.D:";

    /**
     * This method transform generic poi.json points to a beacons.json points file
     * suitable for work with Azul
     */
    public static JSONObject generateBeaconsJson(String poisJsonText) throws JSONException {
        // Throws JSONException if the text is not a JSON object or has no "data" array, so there
        // is no partial result.
        JSONObject jsonObject = new JSONObject(poisJsonText);
        JSONArray poisJsonArray = jsonObject.getJSONArray(DATA);
        JSONArray data = new JSONArray();

        for (int i = 0; i < poisJsonArray.length(); i++) {
            JSONObject poiObject = poisJsonArray.getJSONObject(i);

            // getString throws if an entry has no description, and entries whose description lacks
            // "UUID" are dropped without a log.
            String description = poiObject.getString(DESCRIPTION_KEY);
            if (description.contains(UUID_KEY)) {
                boolean isPortal = description.contains(IS_PORTAL_KEY);
                // The isPortal text is stripped before parsing so that it cannot end up in the
                // UUID or in the major/minor split.
                description = description.replace(IS_PORTAL_KEY, "");

                // Parse uuid, major and minor (hex or decimal)
                String uuid;
                int minor;
                int major;

                if (description.contains(MAJOR_MINOR_HEX)) {
                    // Everything before the marker is the UUID, so "UUID: ab-12 Major.Minor:
                    // 1A.FF" yields "ab-12" once spaces and, later, the "UUID:" prefix are
                    // removed.
                    uuid = description.substring(0, description.indexOf(MAJOR_MINOR_HEX));
                    uuid = uuid.replace(" ", "");
                    String majorMinorD = description.substring(description.indexOf(MAJOR_MINOR_HEX)).replace(" ", "");
                    majorMinorD = majorMinorD.replace(MAJOR_MINOR_HEX, "");

                    // Exactly two dot-separated parts are required, so "1A.FF.3" gives three parts
                    // and the point is logged and skipped.
                    String[] values = majorMinorD.split("\\.");
                    if (values.length != 2) {
                        Log.e(TAG, "Incorrect major minor format for point with description " + description);
                        continue;
                    }

                    String hexMinor = values[0];
                    String hexMajor = values[1];

                    // The first part becomes major and the second becomes minor, both parsed in
                    // base 16, so "1A.FF" gives major 26 and minor 255. A non-hex digit throws
                    // NumberFormatException, which is not caught here.
                    major = Integer.parseInt(hexMinor, 16);
                    minor = Integer.parseInt(hexMajor, 16);

                } else if (description.contains(MAJOR_MINOR_DECIMAL)) {
                    uuid = description.substring(0, description.indexOf(MAJOR_MINOR_DECIMAL));
                    uuid = uuid.replace(" ", "");
                    String majorMinorD = description.substring(description.indexOf(MAJOR_MINOR_DECIMAL)).replace(" ", "");
                    majorMinorD = majorMinorD.replace(MAJOR_MINOR_DECIMAL, "");

                    String[] values = majorMinorD.split("\\.");
                    if (values.length != 2) {
                        Log.e(TAG, "Incorrect major minor format for point with description " + description);
                        continue;
                    }

                    String stringMinor = values[0];
                    String stringMajor = values[1];

                    // Same order in base 10, so "Major.Minor.D: 12.7" gives major 12 and minor 7.
                    major = Integer.parseInt(stringMinor);
                    minor = Integer.parseInt(stringMajor);

                } else {
                    // A description that has a UUID but neither marker is logged and skipped.
                    Log.e(TAG, "Incorrect major minor format for point with description " + description);
                    continue;
                }

                JSONObject point = new JSONObject();
                // get throws JSONException when a key is missing, so one incomplete beacon entry
                // aborts the whole conversion.
                point.put(LOCATION_KEY, poiObject.get(LOCATION_KEY));
                point.put(ID_KEY, poiObject.get(ID_KEY));
                point.put(FLOOR_ID_KEY, poiObject.get(FLOOR_ID_KEY));
                point.put(NAME_KEY, poiObject.get(NAME_KEY));
                // The source "level" is written under "floorLevel", and the RSSI and height are
                // the same fixed values for every beacon.
                point.put(FLOOR_LEVEL_KEY, poiObject.get(LEVEL_KEY));
                point.put(IS_PORTAL_KEY, isPortal);
                point.put(UUID_KEY, uuid.replace("UUID:", ""));
                point.put(MINOR_KEY, minor);
                point.put(MAJOR_KEY, major);
                point.put(RSSI_KEY, RSSI_AT_ONE_M);
                point.put(HEIGHT_KEY, DEPLOYMENT_HEIGHT);
                data.put(point);
            }
        }

        JSONObject result = new JSONObject();
        result.put(DATA, data);
        return result;
    }

    /**
     * This method transform generic poi.json points to a nodes.json file suitable for
     * work with Azul.
     */
    public static JSONObject generateNodesJson(String poisJsonText) throws JSONException {
        JSONObject jsonObject = new JSONObject(poisJsonText);
        JSONArray poisJsonArray = jsonObject.getJSONArray(DATA);
        JSONArray data = new JSONArray();

        // Unlike the beacon conversion, every entry becomes a node, with no filtering.
        for (int i = 0; i < poisJsonArray.length(); i++) {
            JSONObject poiObject = poisJsonArray.getJSONObject(i);
            JSONObject point = new JSONObject();

            point.put(LOCATION_KEY, poiObject.get(LOCATION_KEY));
            point.put(ID_KEY, poiObject.get(ID_KEY));
            point.put(FLOOR_ID_KEY, poiObject.get(FLOOR_ID_KEY));

            // get never returns null, but a JSON null turns into the text "null". Null names, and
            // the literal string "null", therefore become an empty string.
            String name = String.valueOf(poiObject.get(NAME_KEY));
            if (name == null || name.equals("null")) {
                point.put(NAME_KEY, "");
            } else {
                point.put(NAME_KEY, poiObject.get(NAME_KEY));
            }

            point.put(LEVEL_KEY,poiObject.get(LEVEL_KEY));
            point.put(DESCRIPTION_KEY, poiObject.get(DESCRIPTION_KEY));
            // A missing metaData key throws. A present value that is not a JSONObject, such as
            // JSON null or a string, is replaced with an empty object.
            if (poiObject.get(METADATA_KEY) == null || !poiObject.get(METADATA_KEY).getClass().equals(JSONObject.class)) {
                point.put(METADATA_KEY, new JSONObject());
            } else {
                point.put(METADATA_KEY, poiObject.get(METADATA_KEY));
            }
            // Every node starts with an empty portalId.
            point.put(PORTAL_ID_KEY, "");
            data.put(point);
        }

        JSONObject result = new JSONObject();
        result.put(DATA, data);
        return result;
    }

    /**
     * Copies the id, start and end point ids and floor id of each entry into an edge, and any
     * missing key throws JSONException.
     */
    public static JSONObject generateEdgesJson(String poisJsonText) throws JSONException {
        JSONObject jsonObject = new JSONObject(poisJsonText);
        JSONArray poisJsonArray = jsonObject.getJSONArray(DATA);
        JSONArray data = new JSONArray();

        for (int i = 0; i < poisJsonArray.length(); i++) {
            JSONObject poiObject = poisJsonArray.getJSONObject(i);
            JSONObject point = new JSONObject();

            point.put(ID_KEY, poiObject.get(ID_KEY));
            point.put(START_POINT_ID_KEY, poiObject.get(START_POINT_ID_KEY));
            point.put(END_POINT_ID_KEY, poiObject.get(END_POINT_ID_KEY));
            point.put(FLOOR_ID_KEY, poiObject.get(FLOOR_ID_KEY));

            data.put(point);
        }

        JSONObject result = new JSONObject();
        result.put(DATA, data);
        return result;
    }

    public static PlatformConfiguration generateCustomConfig(String inputFileContents, Building building) {
        // The same Moshi instance, built with the Kotlin reflection adapter factory, converts the
        // configuration to JSON and back.
        Moshi moshi = new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build();

        PlatformConfiguration androidConfig = building.getAndroid();
        try {
            // Serializing to a JSONObject exposes the top-level keys that overrideSettings may
            // replace.
            JSONObject configJsonObj = new JSONObject(moshi.adapter(PlatformConfiguration.class).toJson(androidConfig));

            JSONObject inputJsonObject = new JSONObject(inputFileContents);
            JSONObject hardwareJsonObject = inputJsonObject.getJSONObject(HARDWARE_KEY);
            // The general "android" overrides are applied first and the entry named by the device
            // name second, so the device entry wins on any key both of them set.
            if (hardwareJsonObject.has(ANDROID_KEY)) {
                overrideSettings(configJsonObj, hardwareJsonObject.getJSONObject(ANDROID_KEY));
            }
            String deviceSpecificKey = DeviceUtils.getDeviceName();
            if (hardwareJsonObject.has(deviceSpecificKey)) {
                overrideSettings(configJsonObj, hardwareJsonObject.getJSONObject(deviceSpecificKey));
            }

            return moshi.adapter(PlatformConfiguration.class).fromJson(configJsonObj.toString());
        } catch (JSONException | IOException e) {
            Log.e(TAG, "Error parsing hardware JSON." + e.getLocalizedMessage());
        }

        return androidConfig;
    }

    /**
     * Only keys already in configJson are written, so unknown hardware keys are ignored and the
     * key set being iterated never grows. Values are replaced whole, not merged: config
     * {"a":1,"b":{"x":1}} with settings {"b":{"y":2},"c":3} becomes {"a":1,"b":{"y":2}}.
     */
    public static void overrideSettings(JSONObject configJson, JSONObject generalHardwareSettings) throws JSONException {
        Iterator<String> keys = configJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (generalHardwareSettings.has(key)) {
                configJson.put(key, generalHardwareSettings.get(key));
            }
        }
    }

    public static final String IS_PORTAL_KEY = "isPortal";
    public static final String ID_KEY = "id";
    public static final String DESCRIPTION_KEY = "description";
    public static final String FLOOR_ID_KEY = "floorId";
    public static final String LOCATION_KEY = "location";
    public static final String NAME_KEY = "name";
    public static final String LEVEL_KEY = "level";
    public static final String METADATA_KEY = "metaData";
    public static final String PORTAL_ID_KEY = "portalId";
    /**
     * Also the text a description must contain for its entry to be treated as a beacon.
     */
    public static final String UUID_KEY = "UUID";
    public static final String MINOR_KEY = "minor";
    public static final String MAJOR_KEY = "major";
    public static final String RSSI_KEY = "avgRSSIAtOneMeter";
    public static final String HEIGHT_KEY = "deploymentHeight";
    public static final String FLOOR_LEVEL_KEY = "floorLevel";
    public static final String DATA = "data";
    /**
     * Fixed values written into every generated beacon entry.
     */
    public static final float  RSSI_AT_ONE_M = -59.5f;
    public static final int    DEPLOYMENT_HEIGHT = 1;
    public static final String START_POINT_ID_KEY = "startPointId";
    public static final String END_POINT_ID_KEY = "endPointId";
    public static final String HARDWARE_KEY = "hardware";
}
