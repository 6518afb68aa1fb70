package com.belnovel.mobile.ble

import kotlinx.coroutines.CoroutineScope

/**
 * Returns the [Boolean] result from the listener if it is not null; otherwise returns true.
 */
internal class BluetoothPeripheralControllerReadFromPeripheralShouldSubmitClosure2x1(
    private val listener: BluetoothPeripheralControllerListener?,
    private val controller: BluetoothPeripheralController,
    private val peripheral: BluetoothPeripheral,
    private val results: ReadResult
) : suspend (CoroutineScope) -> Boolean {
    /**
     * The listener's answer decides whether the read results are submitted; with no listener they
     * always are.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return listener?.onSuccess(controller, peripheral, results.device, results.gatheredRecords) ?: true
    }
}
