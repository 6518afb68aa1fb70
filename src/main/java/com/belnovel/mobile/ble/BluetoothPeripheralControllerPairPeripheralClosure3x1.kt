package com.belnovel.mobile.ble

import java.util.concurrent.CancellationException

/**
 * Completion handler present during pairing.
 *
 * @param listener an optional instance conforming to BluetoothPeripheralControllerListener
 * @param controller the controller performing the pairing
 * @param peripheral the peripheral being paired
 */
internal class BluetoothPeripheralControllerPairPeripheralClosure3x1(
    private val listener: BluetoothPeripheralControllerListener?,
    private val controller: BluetoothPeripheralController,
    private val peripheral: BluetoothPeripheral
) : (Throwable?) -> Unit {
    /**
     * Runs on every completion. A null throwable means success, so no failure is reported, but the
     * cleanup below still runs.
     */
    override fun invoke(e: Throwable?) {
        e?.let {
            // BelnovelBluetoothException is checked first so that its own error is passed through
            // rather than being replaced by a generic one.
            when (e) {
                is BelnovelBluetoothException -> listener?.onFail(controller, peripheral, null, e)
                is CancellationException -> {
                    // Coroutine cancellation reaches here because the kotlinx
                    // CancellationException is this same Java type.
                    listener?.onFail(controller, peripheral, null, BelnovelBluetoothException(BluetoothError.Cancelled))
                }
                else -> {
                    // Any other throwable is reported as CommunicationFailure.
                    listener?.onFail(
                        controller,
                        peripheral,
                        null,
                        BelnovelBluetoothException(BluetoothError.CommunicationFailure)
                    )
                }
            }
        }

        // The cleanup steps run whatever the outcome and whether or not a listener exists, which
        // clears the controller's current request.
        controller.apply { bluetoothRequest = null }
        PassiveBluetoothManager.getInstance(controller.context).onForegroundOperationStopped()
    }
}
