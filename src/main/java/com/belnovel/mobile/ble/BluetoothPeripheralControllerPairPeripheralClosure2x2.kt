package com.belnovel.mobile.ble

import kotlinx.coroutines.CoroutineScope

/**
 * Handle a scan failure.
 *
 * @param listener an optional instance conforming to BluetoothPeripheralControllerListener
 * @param controller the controller performing the pairing
 * @param scanResult the scan result
 * @param exception the exception that occurred.
 */
internal class BluetoothPeripheralControllerPairPeripheralClosure2x2(
    private val listener: BluetoothPeripheralControllerListener?,
    private val controller: BluetoothPeripheralController,
    private val scanResult: BluetoothScanResult,
    private val exception: BelnovelBluetoothException
) : suspend (CoroutineScope) -> Unit? {
    /**
     * Both the peripheral and the device come from the scan result, so the listener can tell which
     * advertised device failed. Nothing happens without a listener.
     */
    override suspend fun invoke(scope: CoroutineScope): Unit? =
        listener?.onFail(controller, scanResult.peripheral, scanResult.device, exception)
}
