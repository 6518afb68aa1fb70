/*
 * Describes a pairing request whose result type is PairResult.
 */
package com.belnovel.mobile.ble

import android.bluetooth.BluetoothDevice

/**
 * JvmOverloads lets Java callers leave out scanRecord, which then defaults to null.
 */
data class PairRequest @JvmOverloads constructor(
  override val peripheral: BluetoothPeripheral,
  val device: BluetoothDevice,
  val scanRecord: CompatScanRecord? = null
): BluetoothRequest<PairResult>(), BluetoothPeripheralRequest
