package com.belnovel.mobile.ble

import kotlinx.coroutines.CoroutineScope

/**
 * Handle a pairing failure.
 *
 * @param listener an optional instance conforming to BluetoothPeripheralControllerListener
 * @param controller the controller performing the pairing
 * @param peripheral the peripheral being paired
 * @param exception the exception that occurred.
 */
internal class BluetoothPeripheralControllerPairPeripheralClosure2x3(
    private val listener: BluetoothPeripheralControllerListener?,
    private val controller: BluetoothPeripheralController,
    private val peripheral: BluetoothPeripheral,
    private val exception: BelnovelBluetoothException,
) : suspend (CoroutineScope) -> Unit? {
    /**
     * The device is always null here, unlike the scan failure, since only the peripheral is known.
     * With no listener the exception goes unreported.
     */
    override suspend fun invoke(scope: CoroutineScope): Unit? =
        listener?.onFail(controller, peripheral, null, exception)
}
