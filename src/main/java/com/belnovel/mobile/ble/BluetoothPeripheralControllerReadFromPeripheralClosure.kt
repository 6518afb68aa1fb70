package com.belnovel.mobile.ble

import kotlinx.coroutines.CoroutineScope

/**
 * Handle a failure when there is no user available.
 *
 * @param listener an optional instance conforming to BluetoothPeripheralControllerListener
 * @param controller the controller performing the read
 * @param peripheral the peripheral to read from
 */
internal class BluetoothPeripheralControllerReadFromPeripheralClosure(
    private val listener: BluetoothPeripheralControllerListener?,
    private val controller: BluetoothPeripheralController,
    private val peripheral: BluetoothPeripheral
) : suspend (CoroutineScope) -> Unit {
    /**
     * A missing listener means this failure is dropped silently. The device argument is null
     * because no scan has produced a device for this read.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        listener?.onFail(controller, peripheral, null, BelnovelBluetoothException(BluetoothError.NoUser))
    }
}
