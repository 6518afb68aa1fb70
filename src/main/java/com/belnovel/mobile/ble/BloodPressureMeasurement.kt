/*
 * Holds one blood pressure reading with its raw bytes; mean arterial pressure and timestamp may be
 * absent.
 */
package com.belnovel.mobile.ble

import java.math.BigDecimal
import java.time.Instant

class BloodPressureMeasurement internal constructor(
    val systolic: BigDecimal,
    val diastolic: BigDecimal,
    val pulseRate: BigDecimal,
    val meanArterialPressure: BigDecimal? = null,
    rawData: ByteArray,
    timestamp: Instant? = null
) : Measurement(rawData, timestamp)
