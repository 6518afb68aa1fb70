/*
 * Sealed root of Bluetooth results, such as BluetoothScanResult.
 */
package com.belnovel.mobile.ble

sealed class BluetoothResult
