/*
 * Supplies one shared coroutine dispatcher backed by a cached thread pool.
 */
package com.belnovel.mobile.ble

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

object BluetoothDispatchers {

    /**
     * The pool is built on first access; lazy is synchronized by default, so only one pool is
     * made.
     */
    val bluetooth: ExecutorCoroutineDispatcher by lazy {
        Executors.newCachedThreadPool().asCoroutineDispatcher()
    }

}
