/*
 * Adds a tie-breaker to another comparator: items it ranks equal are ordered by
 * BluetoothPeripheral model, and a null peripheral or model sorts first.
 */
package edu.alrizo.alrizo.utility.connectedDevice

import com.belnovel.mobile.ble.BluetoothPeripheral

import java.util.Comparator

import kotlin.comparisons.compareValues

class PairedDeviceModelThenBy<T>(private val comparator: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = comparator.compare(a, b)
        return if (result != 0) result else compareValues((a as BluetoothPeripheral?)?.model, (b as BluetoothPeripheral?)?.model)
    }
}
