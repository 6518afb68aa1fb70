package com.dorvofen.location.provider_managed

import com.squareup.moshi.JsonClass

/**
 * The building's Prism (beacon fingerprinting) provider settings, as the building.json carries
 * them under prismConfig.
 */
@JsonClass(generateAdapter = true)
data class Prism(
    val confidenceFactor: Double,
    val movingMaxWindow: Double,
    val stationaryMaxWindow: Double,
    val elmMovingMaxWindow: Double,
    val elmStationaryMaxWindow: Double,
    val majorBitsLength: Int
)
