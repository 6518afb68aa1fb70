package com.dorvofen.location.provider_managed

import com.squareup.moshi.JsonClass

/**
 * An API Location building.
 */
@JsonClass(generateAdapter = true)
data class Vble(
    val confidenceFactor: Double,
    val mobileSdkKey: String,
    val floors: List<VbleFloor>,
    val type: Int = 1)
