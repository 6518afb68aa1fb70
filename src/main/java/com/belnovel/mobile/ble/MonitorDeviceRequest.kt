/*
 * Asks to turn monitoring of one Bluetooth device on or off; typed to MonitorDeviceResult.
 */
package com.belnovel.mobile.ble

import android.bluetooth.BluetoothDevice

internal data class MonitorDeviceRequest(
    val device: BluetoothDevice,
    val enable: Boolean
) : BluetoothRequest<MonitorDeviceResult>()
