package com.belnovel.mobile.ble

/** A request aimed at one peripheral model. */
interface BluetoothPeripheralRequest {
    val peripheral: BluetoothPeripheral
}
