package com.belnovel.mobile.ble

import java.util.concurrent.CancellationException

/**
 * Reports a read failure to the listener, wrapping anything that is not already a
 * [BelnovelBluetoothException], then clears the controller's request and tells the
 * passive manager that the foreground operation has stopped.
 */
internal class BluetoothPeripheralControllerReadFromPeripheralClosure3x1(
    private val listener: BluetoothPeripheralControllerListener?,
    private val controller: BluetoothPeripheralController,
    private val peripheral: BluetoothPeripheral
) : (Throwable?) -> Unit {
    /**
     * A null throwable means normal completion: no failure is reported, but the cleanup below
     * still runs.
     */
    override fun invoke(t: Throwable?) {
        t?.also {
            // The BelnovelBluetoothException case must stay first; other exceptions are mapped to
            // Cancelled or CommunicationFailure so the listener only ever sees
            // BelnovelBluetoothException.
            when (t) {
                is BelnovelBluetoothException -> {
                    listener?.onFail(controller, peripheral, null, t)
                }

                is CancellationException -> {
                    listener?.onFail(
                        controller,
                        peripheral,
                        null,
                        BelnovelBluetoothException(BluetoothError.Cancelled)
                    )
                }

                else -> {
                    listener?.onFail(
                        controller,
                        peripheral,
                        null,
                        BelnovelBluetoothException(BluetoothError.CommunicationFailure)
                    )
                }
            }
        }
        // Runs on success and failure alike, so the controller is always freed and passive
        // scanning can resume.
        controller.bluetoothRequest = null
        PassiveBluetoothManager.getInstance(controller.context).onForegroundOperationStopped()
    }
}
