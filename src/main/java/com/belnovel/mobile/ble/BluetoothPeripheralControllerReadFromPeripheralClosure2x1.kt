package com.belnovel.mobile.ble

import kotlinx.coroutines.CoroutineScope

/**
 * Notify the listener of a discovered peripheral.
 *
 * @param listener an optional instance conforming to BluetoothPeripheralControllerListener
 * @param controller the controller performing the read
 * @param scanResult the scan result
 */
internal class BluetoothPeripheralControllerReadFromPeripheralClosure2x1(
    private val listener: BluetoothPeripheralControllerListener?,
    private val controller: BluetoothPeripheralController,
    private val scanResult: BluetoothScanResult
) : suspend (CoroutineScope) -> Unit? {
    /**
     * Returns null when there is no listener and Unit after notifying one. Both values come from
     * the same scan result.
     */
    override suspend fun invoke(scope: CoroutineScope): Unit? =
        listener?.onPeripheralDiscovered(controller, scanResult.peripheral, scanResult.device)
}
