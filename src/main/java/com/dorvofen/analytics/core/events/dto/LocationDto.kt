/*
 * Holds one position fix with accuracies.
 */
package com.dorvofen.analytics.core.events.dto

import com.squareup.moshi.Json

/**
 * JSON keys coordinates as lat and long.
 */
data class LocationDto(
    @Json(name="lat") var latitude: Double,
    @Json(name="long") var longitude: Double,
    var altitude: Long,
    var hAccuracy: Long,
    var vAccuracy: Long
)
