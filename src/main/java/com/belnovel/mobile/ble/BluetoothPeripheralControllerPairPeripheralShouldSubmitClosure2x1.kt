package com.belnovel.mobile.ble

import kotlinx.coroutines.CoroutineScope

/**
 * Hand the gathered records to the listener.
 *
 * @param listener an optional instance conforming to BluetoothPeripheralControllerListener
 * @param controller the controller performing the pairing
 * @param peripheral the peripheral being paired
 * @param results the results of the gather operation
 *
 * @return whether the gathered records should be submitted; true when there is no listener.
 */
internal class BluetoothPeripheralControllerPairPeripheralShouldSubmitClosure2x1(
    private val listener: BluetoothPeripheralControllerListener?,
    private val controller: BluetoothPeripheralController,
    private val peripheral: BluetoothPeripheral,
    private val results: PairResult
) : suspend (CoroutineScope) -> Boolean {
    /**
     * Null gathered records are passed on as an empty list, so the listener never receives null.
     * Without a listener the answer is true, so records are submitted.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        listener?.onSuccess(controller, peripheral, results.device, results.gatheredRecords ?: listOf()) ?: true
}
