package com.dorvofen.location.provider_managed

import com.squareup.moshi.JsonClass

/**
 * The building's CMX provider settings; floorIDMapping maps CMX floor codes to Blue Dot floor ids.
 */
@JsonClass(generateAdapter = true)
data class CMX(
    val venueGuid: String,
    val confidenceFactor: Double,
    val minimalStationaryTime: Double,
    val maximumLingeringTime: Double,
    val floorIDMapping: Map<String, Long>
)
