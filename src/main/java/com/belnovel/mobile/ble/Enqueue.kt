package com.belnovel.mobile.ble

/**
 * Runs the request on the SDK's request executor, after any queued before it, and gives its result;
 * fails with [BelnovelBluetoothException].
 */
suspend fun <T : BluetoothResult> enqueue(request: BluetoothRequest<T>): T =
    BelnovelBluetoothInitializer.bluetoothComponent.requestExecutor.enqueue(request)

@JvmName("enqueueRequest")
suspend fun <T : BluetoothResult> BluetoothRequest<T>.enqueue(): T = enqueue(this)
