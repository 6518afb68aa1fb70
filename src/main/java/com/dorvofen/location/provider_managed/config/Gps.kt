package com.dorvofen.location.provider_managed.config

import com.squareup.moshi.JsonClass

/**
 * The building's GPS provider settings; defaultFloorId is the floor that GPS fixes are placed on.
 */
@JsonClass(generateAdapter = true)
data class Gps(
    val confidenceFactor: Double,
    val acceptanceRadius: Double,
    val defaultFloorId: Long
)
