package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Controller that sets up the peripheral's characteristic and writes the current time over the
 * Bluetooth SIG protocol. It emits no measurements and completes once initialization and the time
 * update have finished.
 */
open class RxBluetoothSIGPairingController<M : Measurement> constructor(
    device: RxBleDevice,
    /**
     * Information about the monitor for which this Bluetooth controller operates
     */
    peripheral: BluetoothPeripheral
) : RxBleController<M>(device, peripheral) {

    //region >>>                 REACTIVE
    //=============================================================================================
    override fun handleConnection(connection: RxBleConnection): Observable<M> {
        // The characteristic setup stream runs only until initialize and the time write finish;
        // its elements are dropped, so the result emits nothing and just completes, or errors if a
        // step fails.
        return setupCharacteristic(connection, bluetoothPeripheral.characteristic)
            .takeUntil(
                connection.initialize()
                    .andThen(connection.updateTime().toObservable<Any>())
            )
            .ignoreElements()
            .andThen(Observable.empty<M>())
    }
    /**
     * Default does nothing; subclasses override it to run peripheral-specific steps before the
     * time write.
     */
    open fun RxBleConnection.initialize(): Completable {
        return Completable.complete()
    }
    /**
     * Unlike the reading controller, a failed time write is not swallowed here, so it fails the
     * connection stream.
     */
    open fun RxBleConnection.updateTime(): Completable {
        return writeSIGTime(this).ignoreElement()
    }
    //=============================================================================================
    //endregion
}
