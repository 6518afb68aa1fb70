/*
 * Holds device details as one mutable record, serialized by Moshi and flattened through @Embedded
 * into a Room entity's columns.
 */
package com.dorvofen.analytics.core.events.dto

import androidx.room.Embedded
import com.squareup.moshi.Json

/**
 * Only macAddress may be null; JSON keys follow property names except osv and SSID.
 */
data class DeviceInfoDto(
    var userAgent: String,
    @Embedded var id: DeviceIdInfoDto,
    var timezone: String,
    var lang: String,
    var macAddress: String?,
    var make: String,
    var model: String,
    var os: String,
    @Json(name="osv") var osBuildVersion: String,
    var osApiLevel: String,
    var ipAddress: String,
    var carrier: String,
    var connection: String,
    var wifiEnabled: Boolean,
    var pushEnabled: Boolean,
    var bluetoothEnabled: Boolean,
    @Embedded @Json(name="SSID") var ssid: SsidInfoDto
)
