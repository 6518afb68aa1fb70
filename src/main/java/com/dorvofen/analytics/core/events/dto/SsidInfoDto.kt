/*
 * Network BSSID and SSID, which Moshi serializes under the uppercase keys BSSID and SSID.
 */
package com.dorvofen.analytics.core.events.dto

import com.squareup.moshi.Json

data class SsidInfoDto(
    @Json(name = "BSSID") var bssid: String,
    @Json(name = "SSID") var ssid: String
)
