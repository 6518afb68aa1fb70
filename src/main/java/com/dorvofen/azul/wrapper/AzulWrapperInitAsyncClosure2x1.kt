/*
 * Coroutine body for initAsync: native init runs first, then the start time for the first-floor
 * log is stamped, then initialized is set, which lets the sensor wrappers forward readings.
 */
package com.dorvofen.azul.wrapper

import android.util.Log

import kotlinx.coroutines.CoroutineScope

internal class AzulWrapperInitAsyncClosure2x1(
        private val wrapper: AzulWrapper
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        wrapper.initAlgorithm()

        wrapper.loadAzulStartTime = System.currentTimeMillis()

        Log.d(AzulWrapper.TAG, "/// --> Initializing Azul")

        wrapper.initialized = true
    }
}
