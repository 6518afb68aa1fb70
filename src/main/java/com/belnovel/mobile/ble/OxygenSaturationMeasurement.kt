/*
 * Pulse-oximetry reading with SpO2 and pulse as BigDecimal. Timestamp and plethysmogram may be
 * null, and the UTC offset is always null.
 */
package com.belnovel.mobile.ble

import java.math.BigDecimal
import java.time.Instant

class OxygenSaturationMeasurement(
    val spo2: BigDecimal,
    val pulse: BigDecimal,
    rawData: ByteArray,
    timestamp: Instant? = null,
    val plethysmogram: BigDecimal? = null
) : Measurement(rawData, timestamp)
