/*
 * INR value as a BigDecimal, with its raw bytes and a required timestamp.
 */
package com.belnovel.mobile.ble

import java.math.BigDecimal
import java.time.Instant

class INRMeasurement(
    val inr: BigDecimal,
    rawData: ByteArray,
    timestamp: Instant
) : Measurement(rawData, timestamp)
