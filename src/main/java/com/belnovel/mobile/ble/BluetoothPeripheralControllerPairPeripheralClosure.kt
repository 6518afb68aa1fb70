package com.belnovel.mobile.ble

import kotlinx.coroutines.CoroutineScope

/**
 * Handle a failure when there is no user available.
 *
 * @param listener an optional instance conforming to BluetoothPeripheralControllerListener
 * @param controller the controller performing the pairing
 * @param peripheral the peripheral to pair
 */
internal class BluetoothPeripheralControllerPairPeripheralClosure(
    private val listener: BluetoothPeripheralControllerListener?,
    private val controller: BluetoothPeripheralController,
    private val peripheral: BluetoothPeripheral
) : suspend (CoroutineScope) -> Unit {
    /**
     * A missing listener means this failure is dropped silently. The device argument is null
     * because no scan has produced one when no user is available.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Reports NoUser as a failure, with the peripheral only.
        listener?.onFail(controller, peripheral, null, BelnovelBluetoothException(BluetoothError.NoUser))
    }
}
