/*
 * Carries a BluetoothError as a Throwable, handing Throwable the cause's message when present,
 * otherwise the error's message.
 */
package com.belnovel.mobile.ble

class BelnovelBluetoothException @JvmOverloads constructor(val error: BluetoothError, override val message: String? = error.message, override var cause: Throwable? = null) :
    Throwable(
        message =
            if (cause?.message == null) error.message
            else cause.message,
        cause = cause
    )
