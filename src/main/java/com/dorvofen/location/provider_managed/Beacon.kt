/*
 * Per-beacon JSON record read through a Moshi-generated adapter; every field is non-null with no
 * default, so each key must be present when decoding.
 */
package com.dorvofen.location.provider_managed

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Beacon(
    val description: String,
    val uuid: String,
    val beaconPortalPowerNearby: Int,
    val beaconPortalPowerDelta: Int,
    val minBeaconPower: Int,
    val maxBeaconPowerStdDev: Int,
    val minBeaconSamplesPerSecond: Double,
    val maxBeaconSampleBad: Double,
    val attenuation: Int
)
