package com.dorvofen.location.provider_managed

import com.squareup.moshi.JsonClass

/**
 * An API Location building's information for one of its floors, i.e. the Floor level of the Building.
 */
@JsonClass(generateAdapter = true)
data class VbleFloor(
    val id: String,
    val maasId: Int,
    val upperLeft: Map<String, Double>,
    val lowerRight: Map<String, Double>
)
