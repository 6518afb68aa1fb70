package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.TimeoutException

/**
 * Base class for various ble controllers that depend on android BLE protocols.
 */
open class RxBleReadingController<R : Measurement>(
        device: RxBleDevice,
        peripheral: BluetoothPeripheral
) : RxBleController<R>(device, peripheral) {

    /**
     * Reads a stream of bytes from the given connection and attempts to parse that data
     * into a readable health record.
     */
    override fun handleConnection(connection: RxBleConnection): Observable<R> {

        // The pipeline runs in a fixed order: bytes are screened by isValidBytes before
        // parseRecord sees them, and parsed records are screened by isValidRecord before emission.
        // Anything thrown by parseRecord terminates the stream with that error.
        return BluetoothController.findRxCharacteristic(connection, bluetoothPeripheral.characteristic)
                // Set up the peripheral's characteristic and stream its byte array values.
                .flatMapObservable(Function { characteristic -> BluetoothController.setupCharacteristic(connection, characteristic) })
                // We only need to process values that are valid.  Each byte array sent from the device is run
                // through isValidBytes; only those for which it returns true continue along the stream.
                .filter(io.reactivex.functions.Predicate<ByteArray> { bytes -> isValidBytes(bytes) })
                // Turn the accepted bytes into a record.
                .map { bytes -> parseRecord(bytes) }
                // Only records accepted by isValidRecord are emitted.
                .filter { record -> isValidRecord(record) }
    }

    /**
     * If this controller wants to validate incoming byte arrays in any custom way, it
     * can override this method. If the bytes are valid, return true.
     */
    open fun isValidBytes(bytes: ByteArray): Boolean {
        // Empty notifications are dropped here, so parseRecord never receives a zero-length array
        // unless a subclass override allows it.
        return bytes.isNotEmpty()
    }

    /**
     * If the controller wants to validate a parsed health record, it can do that here.
     * The record is valid if it returns true.
     */
    open fun isValidRecord(record: R): Boolean {
        return true
    }

    /**
     * Parses the given bytes into a record. Subclasses must override this.
     */
    open fun parseRecord(bytes: ByteArray): R {
        // The base class has no parser, so any subclass that doesn't override this ends the
        // reading stream with UnsupportedOperationException on the first accepted byte array.
        throw UnsupportedOperationException()
    }

    /**
     * Every failure from preparing the device reaches callers as a BelnovelBluetoothException, so
     * they handle one error type.
     */
    override fun prepareRxDevice(device: RxBleDevice): Observable<BluetoothControllerResult<R>> {
        return super.prepareRxDevice(device)
                .onErrorResumeNext(
                        Function { t ->
                            when (t) {
                                is BelnovelBluetoothException -> {
                                    // Already classified errors pass through unchanged rather than
                                    // being wrapped a second time.
                                    Observable.error<BluetoothControllerResult<R>>(t)
                                }
                                is TimeoutException -> {
                                    // A timeout is reported as ReadingTimeout; the original
                                    // exception stays available as the cause.
                                    val error = BelnovelBluetoothException(BluetoothError.ReadingTimeout, cause = t)
                                    Observable.error<BluetoothControllerResult<R>>(error)
                                }
                                else -> {
                                    // Any other failure counts as a communication failure.
                                    val error = BelnovelBluetoothException(BluetoothError.CommunicationFailure, cause = t)

                                    Observable.error<BluetoothControllerResult<R>>(error)
                                }
                            }
                        }
                )
    }
}
