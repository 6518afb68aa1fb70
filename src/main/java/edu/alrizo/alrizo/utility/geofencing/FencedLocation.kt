/*
 * Pairs a location's ID and name with the polygons that cover it.
 */
package edu.alrizo.alrizo.utility.geofencing

data class FencedLocation(
    val locationID: String,
    val locationName: String,
    val fences: List<Geofence>
)
