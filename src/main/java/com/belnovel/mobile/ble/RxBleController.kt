/*
 * Runs one read session against a BLE device and reports it through a listener: performOperation
 * subscribes to prepareRxDevice, which connects, discovers services, reads device info and
 * collects measurements from the subclass's handleConnection. The single Disposable field gates
 * new runs and is what cancelOperation disposes.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.belnovel.common.BelnovelLog
import com.belnovel.mobile.auth.PackageAccessException
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

abstract class RxBleController<R : Measurement> (

        private val device: RxBleDevice,
        private val bluetoothPeripheral: BluetoothPeripheral

) : BluetoothOperationDriver<BluetoothControllerResult<R>> {

    /**
     * Holds the last run; a lambda subscriber disposes itself after success or error, so a
     * finished run no longer counts as in progress.
     */
    private var subscription: Disposable? = null
    /**
     * Read when prepareRxDevice builds the chain, so a change only affects later runs.
     */
    var retryDelayMs = 250L

    /**
     * @return the [BluetoothPeripheral] that represents the scanned device
     */
    override fun getBluetoothPeripheral() = bluetoothPeripheral

    /**
     * @return the [RxBleDevice] that represents the device that was scanned
     */
    override fun getBluetoothDevice() = device

    override fun cancelOperation() {

        // Disposing stops the chain without calling the listener.
        if (operationInProgress()) {

            subscription?.dispose()

        }

    }

    open fun getDeviceMetadata(connection: RxBleConnection): Single<BluetoothControllerMetadata> =
            BluetoothController.readDeviceInfo(connection)
                    .map { info ->
                        // 2A25 is the serial number string characteristic
                        val serialNumber = info["2A25"]!!
                        BluetoothControllerMetadata(serialNumber, info)
                    }

    abstract fun handleConnection(connection: RxBleConnection): Observable<R>

    override fun operationInProgress(): Boolean =
            subscription != null && !subscription!!.isDisposed

    @Throws(PackageAccessException::class)
    override fun performOperation(listener: BluetoothOperationListener<BluetoothControllerResult<R>>) {

        // A call while a run is active is ignored without notifying the listener.
        if (!operationInProgress()) {

            // Listener callbacks arrive on whichever thread emits, not the main thread.
            subscription = prepareRxDevice(getBluetoothDevice())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe({ recordList ->
                        BelnovelLog.i("Collected %d readings from device: %s", recordList.measurements.size, recordList.bluetoothDevice.macAddress)
                        listener.onSuccess(this, recordList)
                    }, { throwable ->
                        BelnovelLog.e(throwable)
                        listener.onFail(this, throwable)

                    })

        }

    }

    open fun prepareRxDevice(device: RxBleDevice): Observable<BluetoothControllerResult<R>> {

        return BluetoothController.connectRxGatt(device, false)
                .flatMapSingle { connection ->
                    connection.discoverServices().flatMap {
                        getDeviceMetadata(connection).flatMap { info ->
                            handleConnection(connection)
                                    .onErrorResumeNext { throwable: Throwable ->
                                        if (throwable is BleDisconnectedException) {
                                            Observable.empty<R>()
                                        } else {
                                            Observable.error(throwable)
                                        }
                                    }
                                    .toList()
                                    .map { l -> BluetoothControllerResult(getBluetoothDevice(), getBluetoothPeripheral(), l.sortedByDescending { it.timestamp }, info) }
                        }
                    }
                }
                .retryWhen(RetryWithDelay(1, retryDelayMs))
                .take(1)
                .timeout(getBluetoothPeripheral().readingTimeoutInterval.toInt().toLong(), TimeUnit.SECONDS)

    }

}
