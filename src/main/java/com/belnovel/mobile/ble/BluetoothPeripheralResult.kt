package com.belnovel.mobile.ble

/** A result that came from one peripheral model. */
interface BluetoothPeripheralResult {
    val peripheral: BluetoothPeripheral
}
