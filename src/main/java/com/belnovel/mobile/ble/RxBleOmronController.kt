/*
 * Runs an Omron session as one Rx pipeline. Once the battery, time and indication setups have each
 * emitted, indication payloads are parsed, kept only if valid and mapped by the supplied
 * transformer, while time notifications drive the clock sync.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.belnovel.common.BelnovelLog
import io.reactivex.Observable

open class RxBleOmronController<M : BLEStandard.Measurement, R : Measurement>(device: RxBleDevice, peripheral: BluetoothPeripheral, private val parser: (ByteArray) -> M, private val transformer: (M) -> R) : RxBleController<R>(device, peripheral) {
    override fun handleConnection(connection: RxBleConnection): Observable<R> {
        // A failing battery notification is logged and replaced by an empty payload
        return Observable.combineLatest(connection.registerBattery().onErrorReturn { t ->
            BelnovelLog.w(t.message)
            // The combiner ignores the battery payload, and mergeWith ties the clock sync to the
            // reading stream, so a failed time write also errors that stream.
            Observable.just(ByteArray(0))
        }, connection.registerTime(), connection.setupIndication(bluetoothPeripheral.characteristic)) { _, time, observable -> observable.mergeWith(connection.updateTime(time)) }.completeOnChildCompletion().flatMap { b -> b }.map { data -> parser(data) }.filter { measurement -> measurement.isValid }.map { measurement -> transformer.invoke(measurement) }
    }
}
