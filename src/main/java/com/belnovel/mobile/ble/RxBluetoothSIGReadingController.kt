/*
 * Reads measurements from a monitor in one connection pipeline: initialize and then updateTime
 * must complete before registerForMeasurements is subscribed. Each inner stream it yields is
 * flattened and merged with triggerMeasurement. Raw values failing predicate are dropped,
 * survivors are parsed into R, and measurementFilter screens the parsed results.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.belnovel.common.BelnovelLog
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Base controller for reading measurements from monitors over the Bluetooth SIG protocol.
 *
 * Subclasses should implement the following methods:
 *   - registerForMeasurements
 *   - triggerMeasurement (optional)
 */
abstract class RxBluetoothSIGReadingController<IN, R : Measurement> constructor(
    bluetoothDevice: RxBleDevice,
    bluetoothPeripheral: BluetoothPeripheral,
    private val predicate: (IN) -> Boolean,
    private val parser: (IN) -> R,
    private val measurementFilter: (R) -> Boolean = { true }
): RxBleController<R>(bluetoothDevice, bluetoothPeripheral) {

    //region >>>                 REACTIVE
    //=============================================================================================
    override fun handleConnection(connection: RxBleConnection): Observable<R> {
        // If initialize errors, the stream errors before any measurement registration takes place.
        return connection.initialize().andThen(connection.updateTime()).andThen(
            registerForMeasurements(connection)
        ).completeOnChildCompletion().flatMap {
            // Being a Completable, triggerMeasurement adds no items; only its error or completion
            // affects each merged stream.
            it.mergeWith(connection.triggerMeasurement())
        }.filter(predicate).map { parser(it) }.filter(measurementFilter)
    }
    //=============================================================================================
    //endregion
    //region >>>                 SUBCLASSES / SHOULD IMPLEMENT
    //=============================================================================================
    open fun RxBleConnection.initialize(): Completable {
        return Completable.complete()
    }
    open fun RxBleConnection.updateTime(): Completable {
        // The predicate always returns true, so a rejected time write is only logged and the
        // pipeline still goes on to register for measurements.
        return writeSIGTime(this).ignoreElement().onErrorComplete {
            BelnovelLog.w(it.message)
            true
        }
    }
    // Each inner Observable carries raw values that are flattened by flatMap.
    abstract fun registerForMeasurements(connection: RxBleConnection): Observable<Observable<IN>>
    open fun RxBleConnection.triggerMeasurement(): Completable {
        return Completable.complete()
    }
    //=============================================================================================
    //endregion
}
