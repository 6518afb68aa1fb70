/*
 * Builds readings from advertisement scans instead of a connection. Scanner results are filtered,
 * parsed and wrapped as one controller result.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleDevice

import io.reactivex.Observable

abstract class RxAdvertisedReadingController<R: Measurement>(private val peripheralScanner: RxBlePeripheralScanner, device: RxBleDevice, peripheral: BluetoothPeripheral): RxBleReadingController<R>(device, peripheral) {

    /**
     * Groups per-scale values used when decoding advertisements.
     */
    class ScaleConfig(var manufacturerId: Int,
                      var xorValue: Int,
                      var kilogramsCase: Int,
                      var poundsCase: Int,
                      var stonesCase: Int,
                      var settledBitValue: Int)


    abstract fun parseScan(scanResult: PeripheralScanResult): R
    /**
     * Accepts every scan unless a subclass overrides it.
     */
    open fun isValid(result: PeripheralScanResult): Boolean = true

    /**
     * Only the first valid scan is used. The metadata key is the MAC address lowercased with
     * colons removed, so AA:BB:CC becomes aabbcc.
     */
    override fun prepareRxDevice(device: RxBleDevice): Observable<BluetoothControllerResult<R>> = peripheralScanner.scanForDevice(device, bluetoothPeripheral)
            .filter(this::isValid)
            .map(this::parseScan)
            .take(1)
            .map { BluetoothControllerResult(bluetoothDevice, bluetoothPeripheral, listOf(it), BluetoothControllerMetadata(bluetoothDevice.macAddress.replace(":", "").lowercase(), emptyMap())) }
}
