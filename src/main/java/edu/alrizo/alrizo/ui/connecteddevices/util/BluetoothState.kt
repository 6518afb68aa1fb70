package edu.alrizo.alrizo.ui.connecteddevices.util

import android.bluetooth.BluetoothAdapter

/**
 * Whether Bluetooth is on: NOT_SUPPORTED without an adapter, else ENABLED or DISABLED.
 */
fun BluetoothAdapter?.checkBluetoothEnabled(): BluetoothStates {
    if (this == null) {
        return BluetoothStates.NOT_SUPPORTED
    }
    if (isEnabled) {
        return BluetoothStates.ENABLED
    }
    return BluetoothStates.DISABLED
}
