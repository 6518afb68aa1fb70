package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Observable

/**
 * Reads Welch Allyn devices: their readings come as indications of the peripheral's
 * characteristic, each parsed by the subclass.
 */
abstract class RxBleWelchAllynReadingController<R : Measurement>(device: RxBleDevice, peripheral: BluetoothPeripheral) :
    RxBleReadingController<R>(device, peripheral) {

    open fun setupIndications(connection: RxBleConnection): Observable<Observable<ByteArray>> =
        connection.setupIndication(bluetoothPeripheral.characteristic)

    override fun handleConnection(connection: RxBleConnection): Observable<R> =
        setupIndications(connection)
            .flatMap { it }
            .filter { isValidBytes(it) }
            .map { parseRecord(it) }
            .filter { isValidRecord(it) }
}
