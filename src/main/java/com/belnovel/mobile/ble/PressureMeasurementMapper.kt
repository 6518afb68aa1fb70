/*
 * Copies a parsed blood pressure Measurement into the app's BloodPressureMeasurement, keeping the
 * raw bytes alongside the decoded values.
 */
package com.belnovel.mobile.ble

internal object PressureMeasurementMapper: (BLEStandard.BloodPressureService.Measurement) -> BloodPressureMeasurement {
    override fun invoke(m: BLEStandard.BloodPressureService.Measurement): BloodPressureMeasurement {
        return BloodPressureMeasurement(
            systolic = m.systolic,
            diastolic = m.diastolic,
            pulseRate = m.pulseRate,
            meanArterialPressure = m.meanArterialPressure,
            rawData = m.data,
            timestamp = m.timestamp?.toInstant()
        )
    }
}
