/*
 * Orders items as BluetoothPeripheral by manufacturer using compareValues, so a null peripheral or
 * manufacturer sorts before any non-null one.
 */
package edu.alrizo.alrizo.utility.connectedDevice

import com.belnovel.mobile.ble.BluetoothPeripheral

import java.util.Comparator

import kotlin.comparisons.compareValues

class SupportedDeviceManufacturerComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as BluetoothPeripheral?)?.manufacturer, (b as BluetoothPeripheral?)?.manufacturer)
    }
}
