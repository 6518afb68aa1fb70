package com.belnovel.mobile.ble

import io.reactivex.Single
import io.reactivex.SingleSource
import java.util.concurrent.TimeoutException

internal object RxBluetoothModuleRequestExecutorEnqueueDisposableClosure2x1x2x8: (Throwable) -> SingleSource<Any> {
    override fun invoke(throwable: Throwable): SingleSource<Any> {
        // Errors already wrapped as BelnovelBluetoothException pass through unchanged, timeouts
        // become ConnectionTimeout, and anything else becomes CommunicationFailure with the
        // original kept as the cause.
        return when (throwable) {
            is BelnovelBluetoothException -> Single.error(throwable)
            is TimeoutException -> Single.error(BelnovelBluetoothException(
                error = BluetoothError.ConnectionTimeout,
                cause = throwable
            ))
            else -> Single.error(BelnovelBluetoothException(
                error = BluetoothError.CommunicationFailure,
                cause = throwable
            ))
        }
    }
}
