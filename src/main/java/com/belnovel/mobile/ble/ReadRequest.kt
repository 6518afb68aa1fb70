/*
 * Carries a device, its peripheral and an optional scan record for a read operation.
 */
package com.belnovel.mobile.ble

import android.bluetooth.BluetoothDevice

data class ReadRequest @JvmOverloads constructor(val device: BluetoothDevice, override val peripheral: BluetoothPeripheral, val scanRecord: CompatScanRecord? = null) : BluetoothRequest<ReadResult>(), BluetoothPeripheralRequest
