package com.dorvofen.location.provider_managed

import com.squareup.moshi.JsonClass

/**
 * An API Location building's reference points for one of its floors, i.e. the Floor level of the Building.
 */
@JsonClass(generateAdapter = true)
data class ReferencePoints(
    val bottomLeft: Map<String, Double>,
    val topRight: Map<String, Double>,
    val bottomRight: Map<String, Double>,
    val topLeft: Map<String, Double>
)
