package com.belnovel.mobile.ble

/**
 * Keeps only the glucose readings whose isValid check passes.
 */
internal object ValidReadingFilter: (BLEStandard.Glucose.GlucoseReading) -> Boolean {
    override fun invoke(reading: BLEStandard.Glucose.GlucoseReading): Boolean {
        return reading.isValid()
    }
}
