package com.belnovel.mobile.ble

import kotlinx.coroutines.CoroutineScope

/**
 * Handle a scan failure.
 *
 * @param listener an optional instance conforming to BluetoothPeripheralControllerListener
 * @param controller the controller performing the read
 * @param scanResult the scan result
 * @param exception the exception that occurred.
 */
internal class BluetoothPeripheralControllerReadFromPeripheralClosure2x2(
    private val listener: BluetoothPeripheralControllerListener?,
    private val controller: BluetoothPeripheralController,
    private val scanResult: BluetoothScanResult,
    private val exception: BelnovelBluetoothException
) : suspend (CoroutineScope) -> Unit? {
    /**
     * The peripheral and the device are taken from the scan result, so the failure names the
     * advertised device. Nothing is reported when no listener is set.
     */
    override suspend fun invoke(scope: CoroutineScope): Unit? =
        listener?.onFail(controller, scanResult.peripheral, scanResult.device, exception)
}
