/*
 * Body weight reading, defaulting to kilograms, with optional mutable height and BMI; raw bytes,
 * timestamp and zone offset pass to Measurement.
 */
package com.belnovel.mobile.ble

import com.belnovel.mobile.record.Unit

import java.math.BigDecimal
import java.time.Instant
import java.time.ZoneOffset

class BodyWeightMeasurement(
    val weight: BigDecimal,
    val unit: Unit.Weight = Unit.Weight.Kilograms,
    var height: BigDecimal? = null,
    var bmi: BigDecimal? = null,
    rawData: ByteArray,
    instant: Instant? = null,
    offset: ZoneOffset? = null
) : Measurement(rawData, instant, offset)
