/*
 * Pairs a TrueMetrix meter through the shared Bluetooth SIG pairing flow, where connection setup
 * sends the date-time request and then writes the meter clock.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Completable

internal class TrueMetrixPairingController(bluetoothDevice: RxBleDevice, bluetoothPeripheral: BluetoothPeripheral) : RxBluetoothSIGPairingController<Measurement>(bluetoothDevice, bluetoothPeripheral) {

    override fun RxBleConnection.initialize(): Completable {
        return requestAndSendTrueMetrixTime(this)
    }
}
