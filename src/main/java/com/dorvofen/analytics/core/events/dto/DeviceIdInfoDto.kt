/*
 * Holds a device id value with its encoding, and Moshi reads and writes deviceIdType under the
 * JSON name "type".
 */
package com.dorvofen.analytics.core.events.dto

import com.squareup.moshi.Json

data class DeviceIdInfoDto(
    var encoding: String,
    var value: String,
    @Json(name = "type")
    var deviceIdType: String
)
