/*
 * Moshi-mapped positioning settings in which every field is nullable with a null default, so keys
 * absent from the JSON are tolerated.
 */
package com.dorvofen.mapping.manager.campus.dto

import com.squareup.moshi.Json

data class PrismConfigDto(
    val stationaryMaxWindow: Long? = null,
    var floors: List<PrismConfigFloorDto>? = null,
    val elmMovingMaxWindow: Long? = null,
    @Json(name = "lastHeardUpdatesIntervalSec") val lastHeardUpdatesIntervalSEC: Long? = null,
    val majorBitsLength: Long? = null,
    val confidenceFactor: Double? = null,
    val movingMaxWindow: Long? = null,
    val elmStationaryMaxWindow: Long? = null,
    val acceptanceRadius: Long? = null
)
