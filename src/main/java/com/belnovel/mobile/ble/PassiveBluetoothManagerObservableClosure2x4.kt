/*
 * Handles one matched scan result. Inside the manager's reading scope it enqueues a read request
 * for the device and peripheral, then waits for the result. It submits the gathered records to the
 * session and reports success to the listener on the main thread. Any failure, cancellation
 * included, is logged and turned into an onFail call on the main thread.
 */
package com.belnovel.mobile.ble

import com.belnovel.common.BelnovelLog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PassiveBluetoothManagerObservableClosure2x4(private val manager: PassiveBluetoothManager) :
    suspend (PeripheralScanResult) -> Unit {

    override suspend fun invoke(result: PeripheralScanResult) {
        BelnovelLog.i("Attempting read with peripheral ${result.peripheral.peripheralID} with device: ${result.device.macAddress}")

        try {
            withContext(manager.readingScope.coroutineContext) {
                val request = ReadRequest(result.device.bluetoothDevice, result.peripheral)

                // This suspends until the executor finishes the request. If it throws, records are
                // not submitted and onSuccess is never called.
                val readResult = manager.bluetoothComponent.requestExecutor.enqueue(request = request)
                BelnovelLog.i("Collected ${readResult.gatheredRecords.size} records for peripheral: ${readResult.peripheral.peripheralID}")

                // Records are submitted before the listener is notified, and an exception from
                // this call also takes the failure path instead of onSuccess.
                manager.session.submitRecords(readResult.gatheredRecords)

                withContext(Dispatchers.Main) {
                    manager.bluetoothListener?.onSuccess(
                        readResult.peripheral,
                        readResult.device,
                        readResult.gatheredRecords
                    )
                }
            }
        } catch (e: Throwable) {
            BelnovelLog.i("Passive Read failed")
            BelnovelLog.e(e)
            withContext(Dispatchers.Main) {
                handleReadFailure(e, result)
            }
        }
    }

    /**
     * Maps a failure to a listener error: BelnovelBluetoothException keeps its own error,
     * cancellation becomes Cancelled, anything else CommunicationFailure.
     */
    private fun handleReadFailure(it: Throwable, result: PeripheralScanResult) {
        // Coroutine cancellation in kotlinx is thrown as
        // java.util.concurrent.CancellationException, so a cancelled read is reported as
        // Cancelled. A BelnovelBluetoothException is checked first and keeps its own error.
        when (it) {
            is BelnovelBluetoothException -> manager.bluetoothListener?.onFail(
                result.peripheral,
                result.device.bluetoothDevice,
                it.error
            )

            is CancellationException -> manager.bluetoothListener?.onFail(
                result.peripheral,
                result.device.bluetoothDevice,
                BluetoothError.Cancelled
            )

            else -> manager.bluetoothListener?.onFail(
                result.peripheral,
                result.device.bluetoothDevice,
                BluetoothError.CommunicationFailure
            )
        }
    }
}
