/*
 * Pairing result that passes its device, peripheral, measurements and metadata straight to the
 * BluetoothOperationResult constructor.
 */
package com.belnovel.mobile.ble

import android.bluetooth.BluetoothDevice

class PairResult(
  device: BluetoothDevice,
  peripheral: BluetoothPeripheral,
  measurements: List<Measurement>,
  metadata: BluetoothControllerMetadata
) : BluetoothOperationResult(device, peripheral, measurements, metadata)
