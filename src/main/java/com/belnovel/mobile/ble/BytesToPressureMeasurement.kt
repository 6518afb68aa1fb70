/*
 * Wraps raw characteristic bytes in a blood pressure Measurement; any parsing is done by its
 * constructor.
 */
package com.belnovel.mobile.ble

internal object BytesToPressureMeasurement : (ByteArray) -> BLEStandard.BloodPressureService.Measurement {
    override fun invoke(rawBytes: ByteArray): BLEStandard.BloodPressureService.Measurement {
        return BLEStandard.BloodPressureService.Measurement(rawBytes)
    }
}
