/*
 * Holds the GPS acceptance radius, which is 35 when the JSON omits it.
 */
package com.dorvofen.location.provider_managed

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GpsConfig(val acceptanceRadius: Int = 35)
