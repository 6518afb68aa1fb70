/*
 * Moshi-decoded compass setting whose sensitivity is 40 when the JSON omits it.
 */
package com.dorvofen.location.provider_managed

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CompassConfig(val sensitivity: Int = 40)
