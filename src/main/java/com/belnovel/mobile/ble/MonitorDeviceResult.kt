/*
 * Result pairing a Bluetooth device with its monitoring enabled flag.
 */
package com.belnovel.mobile.ble

import android.bluetooth.BluetoothDevice

internal data class MonitorDeviceResult(
    val device: BluetoothDevice,
    val enabled : Boolean
) : BluetoothResult()
