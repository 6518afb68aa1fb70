/*
 * Scan result pairing a peripheral, its Android BluetoothDevice, and the parsed advertisement
 * record.
 */
package com.belnovel.mobile.ble

import android.bluetooth.BluetoothDevice

data class BluetoothScanResult(
    override val peripheral: BluetoothPeripheral,
    val device: BluetoothDevice,
    val advertisementData: CompatScanRecord
) : BluetoothResult(), BluetoothPeripheralResult
