/*
 * Describes one floor (its id, level and reference points), read from JSON via Moshi.
 */
package com.dorvofen.location.provider_managed

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Floor(
    val id: Int,
    val level: Int,
    val referencePoints: ReferencePoints
)
