/*
 * Adds nothing to the base result type, so it only labels the outcome of a read.
 */
package com.belnovel.mobile.ble

import android.bluetooth.BluetoothDevice

class ReadResult(device: BluetoothDevice, peripheral: BluetoothPeripheral, measurements: List<Measurement>, metadata: BluetoothControllerMetadata) : BluetoothOperationResult(device, peripheral, measurements, metadata)
