package com.belnovel.mobile.ble

/**
 * Scan for a device of the peripheral's model; with a predicate, only scan results it accepts
 * count. Results in the first matching device.
 */
data class ScanRequest @JvmOverloads constructor(
    override val peripheral: BluetoothPeripheral,
    val scanPredicate: BluetoothScanPredicate? = null
) : BluetoothRequest<BluetoothScanResult>(), BluetoothPeripheralRequest
