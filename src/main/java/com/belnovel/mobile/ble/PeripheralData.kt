package com.belnovel.mobile.ble

import com.belnovel.mobile.BelnovelMobile

/*
 * Values kept for one device of a peripheral model (e.g. the encryption key the user entered for
 * an INR meter), in the SDK's encrypted preferences.
 */

private const val PERIPHERAL_DATA_PREFS = "belnovel.peripheral.data.pref"

private fun dataKey(peripheral: BluetoothPeripheral, deviceID: String, key: String) =
    "${peripheral.peripheralID}.$deviceID.$key"

private val peripheralDataPreferences
    get() = BelnovelMobile.init(BelnovelMobile.getApplicationContext()).appComponent.storageManager
        .getSharedPreferences(PERIPHERAL_DATA_PREFS)

/**
 * Stores a Boolean, number or String for the device; null removes the value.
 */
fun storePeripheralDataForDevice(peripheral: BluetoothPeripheral, deviceID: String, key: String, value: Any?) {
    val name = dataKey(peripheral, deviceID, key)
    val editor = peripheralDataPreferences.edit()
    when (value) {
        null -> editor.remove(name)
        is Boolean -> editor.putBoolean(name, value)
        is Number -> editor.putString(name, value.toString())
        else -> editor.putString(name, value.toString())
    }
    editor.apply()
}

@JvmName("storePeripheralDataForDeviceOf")
fun BluetoothPeripheral.storePeripheralDataForDevice(deviceID: String, key: String, value: Any?) =
    storePeripheralDataForDevice(this, deviceID, key, value)

/** The value stored for the device, or null. Numbers come back as their text. */
internal fun getPeripheralDataForDevice(peripheral: BluetoothPeripheral, deviceID: String, key: String): Any? =
    peripheralDataPreferences.all[dataKey(peripheral, deviceID, key)]
