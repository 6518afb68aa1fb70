/*
 * Base for requests typed by result kind; timeout and start/completion handlers default to null.
 */
package com.belnovel.mobile.ble

import java.time.Duration

sealed class BluetoothRequest<T> where T: BluetoothResult {
    open val timeout: Duration? = null

    open var onStart: OnStartHandler? = null
    open var onCompleted: OnCompleteHandler? = null
}
