/*
 * Heart-rate measurement with one main sample, any extra samples and raw bytes; no timestamp.
 */
package com.belnovel.mobile.ble

class HeartRateMeasurement(
    val sample: BLEStandard.HeartRateService.Measurement,
    val additionalSamples: List<BLEStandard.HeartRateService.Measurement>,
    rawData: ByteArray
) : Measurement(rawData)
