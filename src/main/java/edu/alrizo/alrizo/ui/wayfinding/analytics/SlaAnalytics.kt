/*
 * Records a wayfinding session's wall-clock milestones (feature start, campus load, first blue
 * dot, first route), the starting and route locations and the building, and exports them through
 * slaMap with derived intervals in seconds. Callers report events through the on methods; an unset
 * timestamp stays 0, which the blue dot and route methods also treat as "not yet recorded".
 * Reading slaMap sets hasPosted, and hasBuildingUpdated and hasStartingLocationUpdated tell
 * callers whether onBuilding and onStartingLocation have run.
 */
package edu.alrizo.alrizo.ui.wayfinding.analytics

import com.google.android.gms.maps.model.LatLng
import java.util.HashMap
import kotlin.math.roundToInt

private const val KEY_ANALYTICS = "event"
private const val KEY_ANALYTICS_SLA = "wayfinding_sla_analytics"
private const val KEY_SLA_FEATURE_START = "wayfinding_sla_feature_start_time"
private const val KEY_SLA_CAMPUS_LOAD = "wayfinding_sla_campus_load_time"
private const val KEY_SLA_BLUE_DOT_ACQUISITION = "wayfinding_sla_blue_dot_acquisition_time"
private const val KEY_SLA_INITIAL_ROUTE = "wayfinding_sla_initial_route_time"
private const val KEY_SLA_TIME_TO_LOAD_CAMPUS = "wayfinding_sla_time_to_load_campus"
private const val KEY_SLA_TIME_START_TO_BLUE_DOT = "wayfinding_sla_time_start_to_blue_dot"
private const val KEY_SLA_TIME_CAMPUS_LOAD_TO_BLUE_DOT = "wayfinding_sla_time_campus_load_to_blue_dot"
private const val KEY_SLA_TIME_BLUE_DOT_TO_INITIAL_ROUTE = "wayfinding_sla_time_blue_dot_to_initial_route"
private const val KEY_SLA_STARTING_LATITUDE = "wayfinding_sla_starting_latitude"
private const val KEY_SLA_STARTING_LONGITUDE = "wayfinding_sla_starting_longitude"
private const val KEY_SLA_LATITUDE = "wayfinding_sla_latitude"
private const val KEY_SLA_LONGITUDE = "wayfinding_sla_longitude"
private const val KEY_SLA_BUILDING_NAME = "wayfinding_sla_building_name"
private const val KEY_SLA_BUILDING_ID = "wayfinding_sla_building_id"
private const val KEY_SLA_CLOSEST_POI_NAME = "wayfinding_sla_closest_poi_name"
private const val KEY_SLA_CLOSEST_POI_ID = "wayfinding_sla_closest_poi_id"
/**
 * Divisor that turns millisecond differences into seconds.
 */
private const val THOUSAND = 1000.0

class SlaAnalytics {
    /**
     * Only ever set to true, by reading slaMap; nothing here resets it.
     */
    var hasPosted = false
        private set

    private var featureStartTime: Long = 0
    private var campusLoadTime: Long = 0
    private var blueDotAcquisitionTime: Long = 0
    private var initialRouteTime: Long = 0
    private var startingLatitude: Double = 0.toDouble()
    private var startingLongitude: Double = 0.toDouble()
    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()
    private var closestPoiId: Long = 0
    private var buildingId: Long = 0
    var hasBuildingUpdated = false
        private set
    var hasStartingLocationUpdated = false
        private set
    private var closestPoiName: String = ""
    private var buildingName: String = ""

    // Reading the map marks the analytics as posted
    @get:JvmName("getSLAMap")
    val slaMap: HashMap<String, Any>
        get() {
            // Set on every read, whether or not the caller sends the map.
            hasPosted = true
            val slaMap = HashMap<String, Any>()
            slaMap[KEY_ANALYTICS] = KEY_ANALYTICS_SLA

            slaMap[KEY_SLA_FEATURE_START] = featureStartTime
            slaMap[KEY_SLA_CAMPUS_LOAD] = campusLoadTime
            slaMap[KEY_SLA_BLUE_DOT_ACQUISITION] = blueDotAcquisitionTime
            slaMap[KEY_SLA_INITIAL_ROUTE] = initialRouteTime

            // Each interval is a later timestamp minus an earlier one, so a milestone that never
            // fired (still 0) yields a large negative or positive value.
            slaMap[KEY_SLA_TIME_TO_LOAD_CAMPUS] = timeToLoadCampus()
            slaMap[KEY_SLA_TIME_START_TO_BLUE_DOT] = startToBlueDot()
            slaMap[KEY_SLA_TIME_CAMPUS_LOAD_TO_BLUE_DOT] = campusLoadToBlueDot()
            slaMap[KEY_SLA_TIME_BLUE_DOT_TO_INITIAL_ROUTE] = blueDotToInitialRoute()

            slaMap[KEY_SLA_STARTING_LATITUDE] = startingLatitude
            slaMap[KEY_SLA_STARTING_LONGITUDE] = startingLongitude
            slaMap[KEY_SLA_LATITUDE] = latitude
            slaMap[KEY_SLA_LONGITUDE] = longitude
            slaMap[KEY_SLA_BUILDING_NAME] = buildingName
            slaMap[KEY_SLA_BUILDING_ID] = buildingId
            slaMap[KEY_SLA_CLOSEST_POI_NAME] = closestPoiName
            slaMap[KEY_SLA_CLOSEST_POI_ID] = closestPoiId
            return slaMap
        }

    /**
     * For example, blue dot at 10000 ms and first route at 12346 ms gives 2.346 s, reported as
     * 2.35.
     */
    private fun blueDotToInitialRoute(): Double {
        return roundSeconds((initialRouteTime - blueDotAcquisitionTime) / THOUSAND)
    }

    private fun campusLoadToBlueDot(): Double {
        return roundSeconds((blueDotAcquisitionTime - campusLoadTime) / THOUSAND)
    }

    private fun startToBlueDot(): Double {
        return roundSeconds((blueDotAcquisitionTime - featureStartTime) / THOUSAND)
    }

    private fun timeToLoadCampus(): Double {
        return roundSeconds((campusLoadTime - featureStartTime) / THOUSAND)
    }

    /**
     * Keeps two decimals by scaling to hundredths and rounding half up: 2.346 becomes 234.6, then
     * 235, then 2.35. roundToInt clamps to the Int range, so a gap above about 21474836 seconds,
     * such as one measured against an unset 0, comes out as 21474836.47.
     */
    private fun roundSeconds(seconds: Double): Double {
        return (seconds * 100.0).roundToInt() / 100.0
    }

    /**
     * Only the first acquisition is kept, using 0 as the unset marker.
     */
    fun onBlueDotAcquisition() {
        if (blueDotAcquisitionTime != 0L)
            return  // blue dot acq can fire many times, but this flag will only making it here once

        blueDotAcquisitionTime = System.currentTimeMillis()
    }

    /**
     * Overwrites any earlier building on each call and marks it as set.
     */
    fun onBuilding(name: String, buildingId: Long) {
        this.buildingName = name
        this.buildingId = buildingId
        this.hasBuildingUpdated = true
    }

    /**
     * Unlike blue dot and route, campus load and feature start overwrite their time on every call,
     * so the last call wins.
     */
    fun onCampusLoad() {
        campusLoadTime = System.currentTimeMillis()
    }

    fun onFeatureStart() {
        featureStartTime = System.currentTimeMillis()
    }

    /**
     * Only the first route time is kept.
     */
    fun onInitialRoute() {
        if (initialRouteTime != 0L)
            return

        initialRouteTime = System.currentTimeMillis()
    }

    /**
     * Overwritten on each call, with no flag to show whether it was ever set.
     */
    fun onInitialRouteLocation(location: LatLng, poiName: String, poiID: Long) {
        latitude = location.latitude
        longitude = location.longitude
        closestPoiName = poiName
        closestPoiId = poiID
    }

    /**
     * Later calls replace the starting point and keep the flag true.
     */
    fun onStartingLocation(location: LatLng) {
        startingLatitude = location.latitude
        startingLongitude = location.longitude
        hasStartingLocationUpdated = true
    }
}
