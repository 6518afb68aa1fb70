package com.belnovel.mobile.ble

import kotlinx.coroutines.CoroutineScope

/**
 * Notifies the manager's listener that background scanning has stopped.
 */
internal class PassiveBluetoothManagerObservableClosure2x3x1(
    private val manager: PassiveBluetoothManager
) : suspend (CoroutineScope) -> Unit {
    /**
     * Does not switch to the main thread itself, so the thread this callback runs on depends on
     * the caller's context.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        manager.bluetoothListener?.onBackgroundScanStop()
    }
}
