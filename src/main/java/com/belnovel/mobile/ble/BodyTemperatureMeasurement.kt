/*
 * Body temperature reading, defaulting to Celsius; raw bytes and an optional timestamp pass to
 * Measurement.
 */
package com.belnovel.mobile.ble

import com.belnovel.mobile.record.Unit

import java.math.BigDecimal
import java.time.Instant

class BodyTemperatureMeasurement(
    val temperature: BigDecimal,
    val unit: Unit.Temperature = Unit.Temperature.Celsius,
    rawData: ByteArray,
    instant: Instant? = null
) : Measurement(rawData, instant)
