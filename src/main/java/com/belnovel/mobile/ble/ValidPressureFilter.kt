package com.belnovel.mobile.ble

/**
 * Keeps only the blood pressure measurements whose isValid check passes.
 */
internal object ValidPressureFilter : (BLEStandard.BloodPressureService.Measurement) -> Boolean {
    override fun invoke(m: BLEStandard.BloodPressureService.Measurement): Boolean {
        return m.isValid()
    }
}
