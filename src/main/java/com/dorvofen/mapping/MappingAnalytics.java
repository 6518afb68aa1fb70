package com.dorvofen.mapping;

import android.location.Location;

import com.dorvofen.analytics.core.AnalyticsCore;
import com.dorvofen.mapping.model.Building;
import com.dorvofen.mapping.model.FloorOptions;
import com.dorvofen.mapping.model.PointOptions;
import com.dorvofen.mapping.model.RouteOptions;

import java.util.HashMap;

/**
 * <p>This class provides static methods to report analytics about the user's interaction with the Mapping API.</p>
 *
 */
public final class MappingAnalytics {

    /**
     * Constant used by the Analytics Model to know the feature that gathered the data
     */
    public static final String MAPPING_ANALYTICS_TYPE = "MAAS_MAPPING";
    /**
     * Event sent when a route has been requested.
     */
    public static final String ACTION_ROUTE_REQUESTED = "ROUTE_REQUESTED";
    /**
     * Event sent when a search for a POI has been executed.
     */
    public static final String ACTION_POI_SEARCH_TEXT = "POI_SEARCH_TEXT";
    /**
     * Event sent when a POI has been selected.
     */
    public static final String ACTION_POI_SELECTED = "POI_SELECTED";
    /**
     * Event sent when a user location provider is registered with SDK.
     */
    public static final String ACTION_REGISTERED_LOCATION_PROVIDER = "REGISTERED_LOCATION_PROVIDER";
    /**
     * Event sent when a building loads.
     */
    public static final String ACTION_BUILDING_LOADED = "BUILDING_LOADED";
    /**
     * Event sent whenever the indoor user tracking mode is changed
     */
    public static final String ACTION_CHANGED_INDOOR_USER_TRACKING_MODE = "CHANGED_INDOOR_USER_TRACKING_MODE";
    /**
     * Event sent when a building floor has been loaded successfully.
     */
    public static final String ACTION_FLOOR_LOADED = "FLOOR_LOADED";
    /**
     * Event sent with the time it took to acquire the user's location.
     */
    public static final String ACTION_BLUE_DOT_ACQUISITION_TIME = "BLUE_DOT_ACQUISITION_TIME";

  /**
   * <p>Notify the time it took the indoor user tracking to acquire a location.</p>
   *
   * @param buildingId                The internal id of the building.
   * @param buildingName              The name of the building.
   * @param location                  The location sent by the location manager.
   * @param blueDotAcquisitionTime    The time it took to get a valid location.
   */
  public static void sendBlueDotAcquisitionTime(long buildingId, String buildingName, Location location, float blueDotAcquisitionTime) {
    // Every value is sent as a string. Numeric fields are converted with String.valueOf, and name
    // arguments are stored as given, null included.
    HashMap<String, String> attributeMap = new HashMap<String, String>();

    attributeMap.put("buildingId", String.valueOf(buildingId));
    attributeMap.put("buildingName", buildingName);
    attributeMap.put("lat", String.valueOf(location.getLatitude()));
    attributeMap.put("long", String.valueOf(location.getLongitude()));
    attributeMap.put("hAccuracy", String.valueOf(location.getAccuracy()));
    // getExtras() can return null for a Location with no extras; floorId is then sent as "0". If the
    // floor key is absent, getLong gives 0, so floorId is sent as "0".
    attributeMap.put("floorId", String.valueOf(location.getExtras() == null ? 0L : location.getExtras().getLong("com.dorvofen.location.LocationExtras.FloorId")));
    attributeMap.put("blueDotAcquisitionTime", String.valueOf(blueDotAcquisitionTime));

    // Every event goes out with an empty first argument and the same MAPPING type; only the action
    // constant and the attributes differ.
    AnalyticsCore.sendEvent("", MAPPING_ANALYTICS_TYPE, ACTION_BLUE_DOT_ACQUISITION_TIME, attributeMap);
  }

  /**
   * <p>Notify that the building has been loaded.</p>
   *
   * @param buildingId        The internal id of the building.
   * @param buildingName      The name of the building.
   * @param venueGuid         The guid associated with the building object.
   */
  public static void sendBuildingLoaded(long buildingId, String buildingName, String venueGuid) {
    HashMap<String, String> attributeMap = new HashMap<>();

    attributeMap.put("buildingId", String.valueOf(buildingId));
    attributeMap.put("buildingName", buildingName);
    attributeMap.put("venueGuid", venueGuid);

    AnalyticsCore.sendEvent("", MAPPING_ANALYTICS_TYPE, ACTION_BUILDING_LOADED, attributeMap);
  }

  /**
   * <p>Notify that the indoor user tracking mode has changed.</p>
   *
   * @param buildingId    The internal id of the building.
   * @param buildingName  The name of the building.
   * @param previousMode  The old mode of the indoor user tracking.
   * @param newMode       The new mode of the indoor user tracking.
   */
  public static void sendChangeTrackingMode(long buildingId, String buildingName, String previousMode, String newMode) {
    HashMap<String, String> attributeMap = new HashMap<>();

    attributeMap.put("buildingId", String.valueOf(buildingId));
    attributeMap.put("buildingName", buildingName);
    attributeMap.put("oldTrackingMode", previousMode);
    attributeMap.put("newTrackingMode", newMode);

    AnalyticsCore.sendEvent("", MAPPING_ANALYTICS_TYPE, ACTION_CHANGED_INDOOR_USER_TRACKING_MODE, attributeMap);

  }

  /**
   * <p>Notify that a floor has been loaded.</p>
   *
   * @param building The {@link com.dorvofen.mapping.model.Building} object representing the building that contains the
   *                 floor.
   * @param floor    The {@link com.dorvofen.mapping.model.FloorOptions} object representing the floor that has been
   *                 loaded.
   */
  public static void sendFloorLoaded(Building building, FloorOptions floor) {
    HashMap<String, String> attributeMap = new HashMap<String, String>();

    attributeMap.put("buildingId", String.valueOf(building.getId()));
    attributeMap.put("buildingName", building.getName());
    // The key here is "floorID", while sendBlueDotAcquisitionTime and writePointToMap use
    // "floorId". Whatever consumes these events must match each spelling.
    attributeMap.put("floorID", String.valueOf(floor.getId()));
    attributeMap.put("floorName", floor.getName());
    // Lets a consumer compare the loaded floor with the building's default floor.
    attributeMap.put("defaultFloorId", String.valueOf(building.getInitialFloorId()));

    AnalyticsCore.sendEvent("", MAPPING_ANALYTICS_TYPE, ACTION_FLOOR_LOADED, attributeMap);
  }

  /**
   * <p>Notify that a location provider has been registered successfully with the SDK.</p>
   *
   * @param buildingId            The internal id of the building open.
   * @param buildingName          The name of the building.
   * @param locationProviderName  The name of the provider registered.
   */
  public static void sendLocationProvider(long buildingId, String buildingName, String locationProviderName) {
    HashMap<String, String> attributeMap = new HashMap<String, String>();

    attributeMap.put("buildingId", String.valueOf(buildingId));
    attributeMap.put("buildingName", buildingName);
    attributeMap.put("locationProvider", locationProviderName);

    AnalyticsCore.sendEvent("", MAPPING_ANALYTICS_TYPE, ACTION_REGISTERED_LOCATION_PROVIDER, attributeMap);
  }

  /**
   * <p>Notify that a POI search has been executed.</p>
   *
   * @param searchString  The text chosen by the user to do the search.
   * @param buildingId    The internal id of the building where the POI search has been executed.
   * @param buildingName  The name of the building where the POI search has been executed.
   */
  public static void sendPOISearch(String searchString, long buildingId, String buildingName) {
    HashMap<String, String> attributeMap = new HashMap<String, String>();

    attributeMap.put("buildingId", String.valueOf(buildingId));
    attributeMap.put("buildingName", buildingName);
    attributeMap.put("poiSearchText", searchString);

    AnalyticsCore.sendEvent("", MAPPING_ANALYTICS_TYPE, ACTION_POI_SEARCH_TEXT, attributeMap);
  }

  /**
   * <p>Notify that a POI has been selected.</p>
   *
   * @param buildingId    The internal id of the building where the POI has been selected.
   * @param buildingName  The name of the building where the POI has been selected.
   * @param type          The point type of the POI.
   * @param poiName       The name of the POI selected.
   * @param poiId         The internal identification number of the POI selected.
   */
  public static void sendPOISelected(long buildingId, String buildingName, int type, String poiName, int poiId){
    HashMap<String, String> attributeMap = new HashMap<String, String>();

    attributeMap.put("buildingId", String.valueOf(buildingId));
    attributeMap.put("buildingName", buildingName);
    attributeMap.put("pointOfInterestId", String.valueOf(poiId));
    attributeMap.put("pointOfInterestName", poiName);
    attributeMap.put("poiType", String.valueOf(type));

    AnalyticsCore.sendEvent("", MAPPING_ANALYTICS_TYPE, ACTION_POI_SELECTED, attributeMap);
  }

  /**
   * <p>Notify that a route has been requested from the user.</p>
   *
   * @param routeOptions The {@link com.dorvofen.mapping.model.RouteOptions} that the route was requested with.
   */
  public static void sendRouteRequested(RouteOptions routeOptions) {
    HashMap<String, String> attributeMap = new HashMap<String, String>();

    // A null routeOptions is still reported, as an event carrying only success=false.
    if (routeOptions == null) {
      attributeMap.put("success", String.valueOf(false));
    } else {
      for (PointOptions point : routeOptions.getPoints()) {
        // The start point is checked first. If the start and end ids are the same, that point is
        // written only with the "origin_" prefix.
        if (point.getId() == routeOptions.getStartPointId()) {
          // If several points share the start id, the last one overwrites the earlier "origin_"
          // keys. Points matching neither id are skipped.
          writePointToMap(attributeMap, "origin_", point);
        } else if (point.getId() == routeOptions.getEndPointId()) {
          writePointToMap(attributeMap, "dest_", point);
        }
      }

      attributeMap.put("accessible", String.valueOf(routeOptions.isAccessible()));
      attributeMap.put("success", String.valueOf(true));
    }

    AnalyticsCore.sendEvent("", MAPPING_ANALYTICS_TYPE, ACTION_ROUTE_REQUESTED, attributeMap);
  }

  /**
   * Writes six keys, each name prefixed, for example "dest_" gives "dest_lat" through
   * "dest_floorId". A point with a null location throws here.
   */
  public static void writePointToMap(HashMap<String, String> attributeMap, String prefix, PointOptions point) {
    attributeMap.put(prefix + "lat", String.valueOf(point.getLocation().latitude));
    attributeMap.put(prefix + "long", String.valueOf(point.getLocation().longitude));
    attributeMap.put(prefix + "pointOfInterestId", String.valueOf(point.getId()));
    attributeMap.put(prefix + "pointOfInterestName", point.getName());
    attributeMap.put(prefix + "poiType", String.valueOf(point.getPoiType()));
    attributeMap.put(prefix + "floorId", String.valueOf(point.getFloorId()));
  }
}
