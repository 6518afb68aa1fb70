/*
 * Reports whether a Microlife measurement is usable by returning its valid flag unchanged.
 */
package com.belnovel.mobile.ble

internal object RxBleMicrolifeBPReadingControllerHandleConnectionClosure3 : Function1<RxBleMicrolifeBPReadingController.MeasurementData, Boolean> {
    override fun invoke(measurementData: RxBleMicrolifeBPReadingController.MeasurementData): Boolean {
        return measurementData.valid
    }
}
