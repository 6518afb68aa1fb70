/*
 * Holds the outcome of matching one point against the fenced locations.
 */
package edu.alrizo.alrizo.utility.geofencing

data class GeofenceResult(
    val onCampus: Boolean,
    val onWrongCampus: Boolean,
    val onCampusID: String
)
