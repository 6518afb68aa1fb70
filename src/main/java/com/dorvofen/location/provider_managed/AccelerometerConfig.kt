/*
 * Holds per-axis accelerometer scale factors and a normalizing coefficient, read from and written
 * to JSON through Moshi.
 */
package com.dorvofen.location.provider_managed

import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter uses these default values for keys missing from the JSON.
 */
@JsonClass(generateAdapter = true)
data class AccelerometerConfig(
    val xScaleFactor: Float = 0.0f,
    val yScaleFactor: Float = 0.0f,
    val zScaleFactor: Float = 0.0f,
    val normalizedCoefficient: Float = 9.8f
)
