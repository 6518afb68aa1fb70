package com.belnovel.mobile.ble

/** Called when a queued Bluetooth request starts to run. */
fun interface OnStartHandler {
    fun onStart()
}
