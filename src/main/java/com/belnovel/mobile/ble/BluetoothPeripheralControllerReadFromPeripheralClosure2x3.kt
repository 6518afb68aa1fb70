package com.belnovel.mobile.ble

import kotlinx.coroutines.CoroutineScope

/**
 * Passes a read failure on to the caller's [BluetoothPeripheralControllerListener], if there is one.
 */
internal class BluetoothPeripheralControllerReadFromPeripheralClosure2x3(
    private val listener: BluetoothPeripheralControllerListener?,
    private val controller: BluetoothPeripheralController,
    private val peripheral: BluetoothPeripheral,
    private val error: BelnovelBluetoothException
) : suspend (CoroutineScope) -> Unit? {
    /**
     * Returns null when there is no listener, so a missing listener is silently ignored rather
     * than treated as an error.
     */
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        return listener?.onFail(controller, peripheral, null, error)
    }
}
