/*
 * Pairs the device through the base controller, then sends the buffer-enable and delete-data
 * commands to the custom characteristic.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Observable

class ADPairingController(device: RxBleDevice, peripheral: BluetoothPeripheral): RxBluetoothSIGPairingController<Measurement>(device, peripheral) {
    override fun handleConnection(connection: RxBleConnection): Observable<Measurement> {
        // concatWith runs the writes one after another and only after the base pairing stream
        // completes. An error in that stream means neither command is sent.
        return super.handleConnection(connection)
            .concatWith(connection.writeCharacteristic(AD_CUSTOM_CHARACTERISTIC, ENABLE_BUFFER_COMMAND).ignoreElement())
            .concatWith(connection.writeCharacteristic(AD_CUSTOM_CHARACTERISTIC, DELETE_DATA_COMMAND).ignoreElement())
    }
}
