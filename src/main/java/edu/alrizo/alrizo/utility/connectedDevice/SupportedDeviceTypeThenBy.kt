/*
 * Wraps a comparator and breaks its ties by the peripherals' peripheralType, comparing with
 * compareValues, so a null peripheral or type sorts first.
 */
package edu.alrizo.alrizo.utility.connectedDevice

import com.belnovel.mobile.ble.BluetoothPeripheral

import java.util.Comparator

import kotlin.comparisons.compareValues

class SupportedDeviceTypeThenBy<T>(private val comparator: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = comparator.compare(a, b)
        return if (result != 0) result else compareValues((a as BluetoothPeripheral?)?.peripheralType, (b as BluetoothPeripheral?)?.peripheralType)
    }
}
