/*
 * Expands one Microlife response into a stream of its measurement records, merged with
 * sendDisconnect for the connection given at construction.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Observable
import io.reactivex.ObservableSource

internal class RxBleMicrolifeBPReadingControllerHandleConnectionClosure2(private val connection : RxBleConnection) : Function1<RxBleMicrolifeBPReadingController.MicrolifeResponse, ObservableSource<out RxBleMicrolifeBPReadingController.MeasurementData>> {
    override fun invoke(microlifeResponse: RxBleMicrolifeBPReadingController.MicrolifeResponse): ObservableSource<out RxBleMicrolifeBPReadingController.MeasurementData> {
        // mergeWith subscribes to both sources at once, so the disconnect does not wait for the
        // records to be emitted.
        return Observable.fromIterable(microlifeResponse.measurementData).mergeWith(RxBleMicrolifeBPReadingController.sendDisconnect(connection))
    }
}
