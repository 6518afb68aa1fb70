package com.belnovel.mobile.ble

/**
 * A BluetoothScanPredicate implementation which passes only devices whose name begins with the
 * character "1".
 */
class BluetoothPeripheralControllerPairPeripheralScanPredicateClosure2x1 : BluetoothScanPredicate {
    /**
     * A missing device name fails the test. For example, "123" passes, while "A1" and "" do not.
     */
    override fun test(scanResult: BluetoothScanResult) =
        scanResult.advertisementData.deviceName?.startsWith("1") ?: false
}
