/*
 * Wraps a comparator such as the manufacturer one, so that peripherals it ranks equal are then
 * ordered by model, with nulls first.
 */
package edu.alrizo.alrizo.utility.connectedDevice

import com.belnovel.mobile.ble.BluetoothPeripheral

import java.util.Comparator

import kotlin.comparisons.compareValues

class SupportedDeviceModelThenBy<T>(private val comparator: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = comparator.compare(a, b)
        return if (result != 0) result else compareValues((a as BluetoothPeripheral?)?.model, (b as BluetoothPeripheral?)?.model)
    }
}
