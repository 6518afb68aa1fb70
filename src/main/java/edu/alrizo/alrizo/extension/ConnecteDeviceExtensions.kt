/*
 * Picks a Bluetooth scan filter by device type. The four listed types get a predicate that matches
 * on the first character of the advertised name, chosen by mode; every other type gets null.
 */
package edu.alrizo.alrizo.extension

import com.belnovel.mobile.ble.BluetoothScanPredicate
import com.belnovel.mobile.ble.BluetoothScanResult

fun getScanPredicate(
    deviceType: Int,
    mode: Modes
): BluetoothScanPredicate? = when (deviceType) {
    // Pairing matches device names starting with "1", reading those starting with "0"
    21, 22, 36, 40 -> object : BluetoothScanPredicate {
        override fun test(scanResult: BluetoothScanResult): Boolean = when (mode) {
            // A missing device name never matches, because the null-safe call yields null and only
            // == true passes.
            Modes.READING -> scanResult.advertisementData.deviceName?.startsWith("0") == true
            Modes.PAIRING -> scanResult.advertisementData.deviceName?.startsWith("1") == true
        }
    }
    else -> {
        null
    }
}
