package com.belnovel.mobile.ble

import android.bluetooth.BluetoothDevice

import com.belnovel.mobile.record.Record

/**
 * This class provides a wrapper around records received by peripheral
 */
open class BluetoothOperationResult(val device: BluetoothDevice,
                                    override val peripheral: BluetoothPeripheral,
                                    measurements: List<Measurement> = emptyList(),
                                    internal val metadata: BluetoothControllerMetadata):
        BluetoothResult(), BluetoothPeripheralResult {

    // Newest measurements first
    val gatheredRecords : List<Record> = measurements.sortedByDescending { it.timestamp }
            .map { it.toRecord(this.device, this.peripheral, this.metadata) }

}
