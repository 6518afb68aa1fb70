package com.belnovel.mobile.ble

import kotlinx.coroutines.CoroutineScope

/**
 * Notify the listener of a discovered peripheral.
 *
 * @param listener an optional instance conforming to BluetoothPeripheralControllerListener
 * @param controller the controller performing the pairing
 * @param scanResult the scan result
 */
internal class BluetoothPeripheralControllerPairPeripheralClosure2x1(
    private val listener: BluetoothPeripheralControllerListener?,
    private val controller: BluetoothPeripheralController,
    private val scanResult: BluetoothScanResult
) : suspend (CoroutineScope) -> Unit? {
    /**
     * Returns null when there is no listener and Unit after notifying one, so the safe call alone
     * can form the body.
     */
    override suspend fun invoke(scope: CoroutineScope): Unit? =
        listener?.onPeripheralDiscovered(controller, scanResult.peripheral, scanResult.device)
}
