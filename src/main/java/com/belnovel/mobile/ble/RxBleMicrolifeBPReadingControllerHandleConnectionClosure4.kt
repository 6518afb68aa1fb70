/*
 * Converts a Microlife measurement into a BloodPressureMeasurement, widening systolic, diastolic
 * and pulse to BigDecimal and leaving mean arterial pressure null.
 */
package com.belnovel.mobile.ble

import java.math.BigDecimal
import java.time.ZoneId

internal object RxBleMicrolifeBPReadingControllerHandleConnectionClosure4 : Function1<RxBleMicrolifeBPReadingController.MeasurementData, BloodPressureMeasurement> {
    override fun invoke(data: RxBleMicrolifeBPReadingController.MeasurementData): BloodPressureMeasurement {
        // Local time is read in the system default zone; a missing local time gives a null
        // instant.
        return BloodPressureMeasurement(BigDecimal.valueOf(data.systolic.toLong()), BigDecimal.valueOf(data.diastolic.toLong()), BigDecimal.valueOf(data.pulse.toLong()), null, data.bytes, data.localDateTime?.atZone(ZoneId.systemDefault())?.toInstant())
    }
}
