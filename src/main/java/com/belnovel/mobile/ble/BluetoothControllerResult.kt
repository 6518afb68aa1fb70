/*
 * Bundles one controller result: device, peripheral, measurements of type M, and metadata.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleDevice

data class BluetoothControllerResult<M>(
    val bluetoothDevice: RxBleDevice,
    val bluetoothPeripheral: BluetoothPeripheral,
    val measurements: List<M>,
    val metadata: BluetoothControllerMetadata
)
