/*
 * Reads one measurement from a device by listening to the peripheral's characteristic
 * notifications. Subclasses supply a byte check and a parser, and the first notification that
 * passes the check becomes the result.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice

import io.reactivex.Observable

open class PyleController<T: Measurement>(
        device: RxBleDevice,
        peripheral: BluetoothPeripheral,
        private val predicate: (ByteArray) -> Boolean,
        private val parser: (ByteArray) -> T
): RxBleReadingController<T>(device, peripheral) {

    /**
     * Delegates to the supplied predicate.
     */
    override fun isValidBytes(bytes: ByteArray): Boolean = predicate(bytes)

    override fun parseRecord(bytes: ByteArray): T = parser(bytes)

    /**
     * flatMap flattens the notification setup into a plain byte stream. take(1) ends the stream
     * after the first accepted record, so non-matching packets are simply skipped.
     */
    override fun handleConnection(connection: RxBleConnection): Observable<T> =
            BluetoothController.setupRxNotificationCompat(connection, bluetoothPeripheral.characteristic)
                    .flatMap { it }
                    .filter { bytes: ByteArray ->
                        this.isValidBytes(bytes)
                    }
                    .map(this::parseRecord)
                    .take(1)
}
