package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable

/**
 * Scans for the devices of given peripheral models and matches each scan result to its model.
 */
class RxBlePeripheralScanner(private val client: RxBleClient) {

    /** Scan results of any device of the given models, until disposed. */
    fun scanForPeripherals(peripherals: Collection<BluetoothPeripheral>): Observable<PeripheralScanResult> =
        client.scanBleDevices(
            ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
            *PeripheralScanHelper.createFilters(peripherals).toTypedArray()
        ).mapNotNull { PeripheralScanHelper.mapToPeripheralResult(it, peripherals) }

    /** Scan results of one known device, matched to the given model. */
    fun scanForDevice(device: RxBleDevice, peripheral: BluetoothPeripheral): Observable<PeripheralScanResult> =
        scanForPeripherals(listOf(peripheral)).filter { it.device.macAddress == device.macAddress }
}
