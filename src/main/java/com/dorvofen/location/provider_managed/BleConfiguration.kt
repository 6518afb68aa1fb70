/*
 * Five Moshi-decoded float values; any key missing from the JSON decodes as 0F.
 */
package com.dorvofen.location.provider_managed

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BleConfiguration(val valHigh: Float = 0F, val valMidHigh: Float = 0F, val valMidLow: Float = 0F,
                            val valLow: Float = 0F, val valBoost: Float = 0F)
