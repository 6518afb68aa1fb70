package com.dorvofen.location.provider_managed.fingerprinting;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dorvofen.location.provider_managed.internal.Manager;
import com.dorvofen.location.provider_managed.internal.config.Configuration;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Class to manage and interface with fingerprint data collected from campaign runs.
 */
public class FingerprintManager implements Manager {

  // region Constants
  public static final String TAG = FingerprintManager.class.getSimpleName();
  // endregion

  // region Members

  public Map<Integer, File> floorFiles;

  /** mapping between floor ids and position in list of floors, floor plans, etc. */
  public List<Long> floorIds;

  /** floor plan filenames, in the same order as floorIds. */
  public List<String> floorFilenames;
  /**
   * Held with every uuid lowercased, unless the text could not be parsed, in which case it is held
   * unchanged.
   */
  public String beaconsJson;
  public String pointsJson;
  // endregion

  // region Public

  /**
   * Constructor for the FingerprintManager
   *
   * @param _floorFiles map from floor ids to files on device; each file contains fingerprint data
   *     for the specific floor
   * @param _floorIds list of ids associated with floor levels in Azul data
   * @param _floorFilenames list of filename for floor plans associated with the data
   * @param _beaconsJson contents of the beacons.json file for the campaign; the file contains all unique beacons observed across all fingerprint data
   * @param _pointsJson contents of the points.json file for the campaign; the file contains all unique
   *     points of interest (POIs) for the project
   */
  public FingerprintManager(
      @NonNull Map<Integer, File> _floorFiles,
      @NonNull List<Long> _floorIds,
      @NonNull List<String> _floorFilenames,
      @NonNull String _beaconsJson,
      @NonNull String _pointsJson) {

    this.floorFiles = _floorFiles;
    this.floorIds = _floorIds;
    this.floorFilenames = _floorFilenames;
    this.beaconsJson = makeBeaconsLowercase(_beaconsJson);
    this.pointsJson = _pointsJson;
  }

  /**
   * Mapping between floor id and path to floor's fingerprint data.
   *
   * @param floorId the id of the floor
   * @return path to local floor data
   */
  public String getFingerprintDataPath(int floorId) {
    // An unknown floor id returns an empty string rather than null, so callers must check for
    // emptiness.
    if (floorFiles.containsKey(floorId)) {
      return floorFiles.get(floorId).getAbsolutePath();
    }

    Log.e(TAG, "could not find fingerprint data path for floorId = " + floorId);
    return "";
  }

  /**
   * Computes the observable beacons text. Handles the beaconFloorMap to be read either directly
   * from the project bundle or through a points.json in which case a beaconFloorMap needs to be
   * computed.
   *
   * @param buildFromPointsJson flag to indicate if the beaconFloorMap needs to be computed from
   *     points.json {@code true} -> will compute from points.json {@code false} -> will use
   *     beaconFloorMap.json
   * @return beacons text to pass to the JSON file readers, or null on error.
   */
  public String computeObservableBeacons(boolean buildFromPointsJson) {
    PoiBeaconParser parser = new PoiBeaconParser();
    String beacons = null;
    try {
      // Use the bundled beaconFloorMap.json unless asked to build from points.json
      if (!buildFromPointsJson) {
        Log.d(TAG, "Using beaconFloorMap.json from bundle");
        return beaconsJson;
      }

      // use the provided points.json
      beacons = parser.readBeaconPois(pointsJson);

    } catch (IOException e) {
      Log.e(TAG, "Error computing observable beacons");
    }

    // Null only when parsing points.json failed.
    return beacons;
  }

  /**
   * Computes the set of uuids used in this campaign from the beaconFloorMap.
   *
   * @return set of campaign uuids
   */
  public HashSet<String> computeUuidsToRange() {
    HashSet<String> uuidSet = new HashSet<>();
    PoiBeaconParser parser = new PoiBeaconParser();
    try {

      // A parse failure is logged and yields an empty or partial set rather than throwing.
      for (FingerprintBeacon beacon : parser.readBeacons(beaconsJson)) {
        uuidSet.add(beacon.getUuid());
      }

    } catch (IOException e) {
      Log.e(TAG, "Error computing uuid's to range");
    }
    return uuidSet;
  }

  // endregion

  // region Getters

  /**
   * Returns a list of the floor plan filenames.
   *
   * @return list of floor plan filenames
   */
  public List<String> getFloorFilenames() {
    return floorFilenames;
  }

  /**
   * Returns mapping between floor ids and associated floor plan filenames.
   *
   * @return mapping between floor ids & floor plans
   */
  public Hashtable<String, String> getFloorIdMapping() {
    Hashtable<String, String> mapping = new Hashtable<>();
    // floorIds and floorFilenames are paired by index. A shorter filename list throws
    // IndexOutOfBoundsException, and duplicate ids keep the last filename.
    for (int i = 0; i < floorIds.size(); i++) {
      mapping.put(String.valueOf(floorIds.get(i)), floorFilenames.get(i));
    }
    return mapping;
  }

  /**
   * Returns list of floor ids contained in the fingerprint data.
   *
   * @return list of floor ids
   */
  public List<Long> getFloorIds() {
    return floorIds;
  }

  /**
   * Returns the number of floors.
   *
   * @return integer number of floor plans.
   */
  public int getNumFloors() {
    return floorIds.size();
  }

  // endregion

  // region Private

  private String makeBeaconsLowercase(String json) {
    // Any IOException leaves the original text in place. Note that a null uuid throws
    // NullPointerException, which is not caught here.
    try {
      Moshi moshi = new Moshi.Builder().build();
      JsonAdapter<BeaconsJson> jsonAdapter = moshi.adapter(BeaconsJson.class);
      BeaconsJson parsedBeacons = jsonAdapter.fromJson(json);

      if (parsedBeacons != null) {
        for (FingerprintBeacon beacon : parsedBeacons.getBeacons()) {
          beacon.uuid = beacon.getUuid().toLowerCase();
        }

        // Re-serialising may reorder keys or drop fields that FingerprintBeacon does not declare.
        return jsonAdapter.toJson(parsedBeacons);
      }
    } catch (IOException e) {
      Log.d(TAG, e.getLocalizedMessage());
    }
    return json;
  }

  // endregion

  @Override
  public void configure(@NotNull Configuration configuration) {

  }
}
