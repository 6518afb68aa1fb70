/*
 * Accepts scan results whose advertised name starts with "0"; a missing name fails.
 */
package com.belnovel.mobile.ble

class BluetoothPeripheralControllerReadFromPeripheralScanPredicateClosure2x1: BluetoothScanPredicate {
    override fun test(scanResult: BluetoothScanResult): Boolean = scanResult.advertisementData.deviceName?.startsWith("0") ?: false
}
