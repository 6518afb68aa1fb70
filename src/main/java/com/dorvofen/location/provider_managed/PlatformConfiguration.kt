/*
 * Gathers the platform's tuning values from JSON: Markov reading counts, intervals and walk
 * thresholds, beacon floor-entry and sample-age limits, camera height, beacon families, and nested
 * sensor sections.
 */
package com.dorvofen.location.provider_managed

import com.squareup.moshi.JsonClass

/**
 * Absent gps or compass keys get default instances, while ble and accelerometer may be null.
 */
@JsonClass(generateAdapter = true)
data class PlatformConfiguration(
    val markovNumReadings: Int,
    val markovReadingInterval: Double,
    val markovWalkThresholdMin: Double,
    val markovWalkThresholdMax: Double,
    val markovMaxQueueSize: Int,
    val markovComputedSpeedLinearValue1: Double,
    val markovComputedSpeedLinearValue2: Double,
    val beaconBlackoutDurationWhenLostTop: Int,
    val beaconMinToEnterFloor: Int,
    val beaconMinToStayOnFloor: Int,
    val beaconMaxSampleAgeWalking: Int,
    val beaconMaxSampleAgeStationary: Int,
    val beaconMinSamplesToCalculateWalking: Int,
    val beaconMinSamplesToCalculateStationary: Int,
    val cameraHeight: Int,
    val beaconFamilies: List<Beacon>,
    val gps: GpsConfig = GpsConfig(),
    val compass: CompassConfig = CompassConfig(),
    val ble: BleConfiguration?,
    val accelerometer: AccelerometerConfig?
)
