package com.belnovel.mobile.ble

import com.belnovel.common.BelnovelLog
import io.reactivex.functions.Action

/**
 * Used to provide a simple DEBUG log when a BluetoothRequest completes.
 *
 * @property request The [BluetoothRequest] which has completed; expected to be a [ScanRequest]
 */
internal class RxBluetoothModuleRequestExecutorEnqueueDisposableClosure2x1x2x9(private val request: BluetoothRequest<*>): Action {
    /**
     * Logs out that the `request.peripheral` has completed.
     *
     */
    override fun run() {
        // The cast throws ClassCastException if the request is not a ScanRequest, so this action
        // must only be attached to scan requests.
        val scanRequest = request as ScanRequest
        BelnovelLog.d("ScanRequest completed for request.peripheral: ${scanRequest.peripheral.peripheralID}")
    }
}
