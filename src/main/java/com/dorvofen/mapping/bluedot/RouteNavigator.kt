package com.dorvofen.mapping.bluedot

import android.location.Location
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.dorvofen.mapping.model.Point
import com.dorvofen.mapping.model.PointOptions
import com.dorvofen.mapping.model.Route
import com.dorvofen.mapping.model.RouteManeuverOptions
import com.dorvofen.mapping.model.RouteOptions
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

internal class RouteNavigator(val route: RouteOptions) {

    companion object {
        private val TAG = RouteNavigator::class.java.simpleName
        const val TIME = 500 // milliseconds
    }

    /**
     * A simple check to see if an LatLng falls on the line connecting two points.
     *
     * @param latLng
     * @param locFirst
     * @param locSecond
     * @return True if lat falls on line connecting point locFirst and locSecond
     */
    private fun onSegment(latLng: LatLng, locFirst: PointOptions?, locSecond: PointOptions?): Boolean {
        if (locFirst != null && locSecond != null && locFirst.location != null && locSecond.location != null) {
            val x1 = lon2x(locFirst.location?.longitude!!)
            val y1 = lat2y(locFirst.location?.latitude!!)
            val x2 = lon2x(locSecond.location?.longitude!!)
            val y2 = lat2y(locSecond.location?.latitude!!)
            // When x2 equals x1 this divides by zero, so the slope is infinite or NaN before the
            // check below.
            val m = (y2 - y1) / (x2 - x1)
            if ((x2 - x1).equals(0)) return false

            val b = y1 - m * x1

            val longitude = latLng.longitude
            val latitude = latLng.latitude
            // Matches points on the segment within the library's default tolerance.
            return PolyUtil.isLocationOnPath(LatLng(latitude, longitude),
                    listOf(locFirst.location!!, locSecond.location!!), false)
        }

        return false
    }

    // longitude to x-coordinate
    private fun lon2x(lon: Double): Double {
        // Maps longitude -180..180 onto 0..256, e.g. 0 gives 128.
        return 256.0f * ((lon + 180) / 360.0f)
    }

    // latitude to y-coordinate
    private fun lat2y(aLat: Double): Double {
        // Web Mercator y on a 256-unit scale at zoom 0; latitude 0 gives 128.
        return 256.0f *
                (1.0 - (ln(tan(Math.PI * aLat / 180.0) + 1.0 /
                        cos(Math.PI * aLat / 180.0)) / Math.PI)) / 2.0 * 2.0.pow(0)
    }

    // gets distance of point to a segment defined by two points
    private fun segmentDistance(point1: PointOptions, point2: PointOptions, latLng: LatLng): Double {
        // Distance in meters from latLng to the segment between the two point locations.
        return PolyUtil.distanceToLine(latLng, point1.location, point2.location)
    }

    /**
     * Distance in meters between two points
     *
     * @param latLngFirst  the first point
     * @param latLngSecond the second point
     * @return the distance, or Float.MAX_VALUE if a point is null or the distance cannot be computed
     */
    fun findDistance(latLngFirst: LatLng?, latLngSecond: LatLng?): Float {
        if (latLngFirst == null || latLngSecond == null) {
            return Float.MAX_VALUE
        }
        try {
            val results = FloatArray(1)
            Location.distanceBetween(latLngFirst.latitude, latLngFirst.longitude,
                    latLngSecond.latitude, latLngSecond.longitude, results)
            return results[0]
        } catch (e: Exception) {
            Log.e(TAG, "Error while finding dist between points: ${e.message}", e)
        }

        return Float.MAX_VALUE
    }

    private fun onSameFloor(location: Location, maneuverOptions: RouteManeuverOptions): Boolean {
        val extras = location.extras
        // A location with no floor id extra is treated as being on every floor.
        if (extras == null ||
                !extras.containsKey("com.dorvofen.location.LocationExtras.FloorId")) {
            return true
        }

        val locationFloorId = extras.getLong("com.dorvofen.location.LocationExtras.FloorId")
        return (locationFloorId == maneuverOptions.floorId)
    }

    /**
     * Get the maneuver on the location's floor that has a point closest to location
     *
     * @param location the Location we're working with
     * @return position of maneuver, or -1 if location is null
     */
    fun getClosestManeuverPosition(location: Location?): Int {
        // Also returns -1 when no maneuver is on the location's floor.
        if (location == null) {
            return -1
        }

        val currentLocation = LatLng(location.latitude, location.longitude)
        var smallest = Float.MAX_VALUE
        var position = -1
        val maneuvers = route.maneuvers
        var i = 0
        // The index i counts every maneuver, including skipped ones, so position indexes
        // route.maneuvers directly.
        maneuvers.forEach { man ->
            if ((onSameFloor(location, man))) {
                for (point in man.points) {
                    val curDist = findDistance(currentLocation, point.location)
                    // Strict less-than keeps the earliest maneuver when distances tie.
                    if (curDist < smallest) {
                        smallest = curDist
                        position = i
                    }
                }
            }
            i++
        }
        return position
    }

    /**
     * Throws for an out-of-range position, including -1.
     */
    fun getManeuver(position: Int): RouteManeuverOptions {
        return route.maneuvers[position]
    }

    /**
     * Determine which maneuver LatLng can be snapped to route. The maneuver may or may
     * not be the same as the closest maneuver.
     */
    fun getPosition(latLng: LatLng): Int {
        var foundPos = -1
        var smallestDist = Double.MAX_VALUE
        var i = 0
        for (man in route.maneuvers) {
            // Don't try and match to turn points
            if (!man.isTurnManeuver) {
                val points = man.points
                // iterate through all segments of each maneuver
                val size = points.size - 2
                for (j in 0..size) {
                    val point1 = points[j]
                    val point2 = points[j + 1]

                    val curDist = segmentDistance(point1, point2, latLng)
                    if (curDist < smallestDist)
                    {
                        smallestDist = curDist
                        foundPos = i
                    }
                }
            }
            i++
        }
        return foundPos
    }

    /**
     * Find the maneuver that currently lies on the point.
     */
    fun getPositionBySegment(latLng: LatLng): Int {
        var i = 0
        val maneuvers = route.maneuvers
        for (man in maneuvers) {
            if (!man.isTurnManeuver)
            {
                val points = man.points
                val max = points.size - 2
                // Tests every segment, including the maneuver's final segment.
                for (j in 0..max)
                {
                    val current = points[j]
                    val nextPoint = points[j + 1]
                    if (onSegment(latLng, current, nextPoint))
                    {
                        // we found the segment
                        return i
                    }
                }
            }
            i++
        }
        return -1
    }

    /**
     * Used to determine whether a forceful switch is
     * warranted due to vast distances between the maneuvers
     */
    fun isMandatorySwitch(currentPosition: Int, newPosition: Int): Boolean {
        // Four or more maneuvers apart, e.g. from 2 to 6, forces a switch.
        val diff = Math.abs(currentPosition - newPosition)
        return diff >= 4
    }

    /**
     * Set to check if a time difference has occurred--for those ambiguous
     * instances when the user needs to be prompted from maneuver
     * to maneuver
     */
    fun shouldSwitch(timestamp: Long): Boolean {
        val currentTimeStamp = System.currentTimeMillis()
        // True once more than TIME milliseconds, 500, have passed since timestamp.
        val diff = currentTimeStamp - timestamp
        return diff > TIME
    }

    /**
     * Check whether our best guess maneuver is different from current
     * maneuver.
     */
    fun isManeuverSwitch(currentPosition: Int, newPosition: Int): Boolean {
        return currentPosition != newPosition
    }

    /**
     * Finds the route point closest to the given location
     */
    fun snap(route: Route, latLng: LatLng): LatLng? {
        val points = mutableListOf<Point>()

        // Returns null when the route has no points.
        var smallest = Float.MAX_VALUE

        points.addAll(route.points)

        var snappedPoint: Point? = null
        for (p in points) {
            val curDist = findDistance(latLng, p.location)
            if (curDist < smallest) {
                smallest = curDist
                snappedPoint = p
            }
        }
        return snappedPoint?.location
    }
}
