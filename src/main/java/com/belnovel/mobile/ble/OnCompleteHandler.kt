package com.belnovel.mobile.ble

/** Called when a Bluetooth request ends; the error is null on success. */
fun interface OnCompleteHandler {
    fun onComplete(e: Throwable?)
}
