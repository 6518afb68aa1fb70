package edu.alrizo.alrizo.utility.geofencing

import com.google.android.gms.maps.model.LatLng

/**
 * A geofence represented as a closed polygon path
 */
data class Geofence(
    val path: List<LatLng>
)
