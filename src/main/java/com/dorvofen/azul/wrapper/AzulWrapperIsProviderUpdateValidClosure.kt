/*
 * Main-thread body that posts a dropped-location message to debugListener under ARG_PRESSURE;
 * skipped if debugListener is null.
 */
package com.dorvofen.azul.wrapper

import android.os.Bundle

import kotlinx.coroutines.CoroutineScope

internal class AzulWrapperIsProviderUpdateValidClosure(
        private val message: String,
        private val wrapper: AzulWrapper
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val bundle = Bundle()
        bundle.putString(ARG_PRESSURE, message)

        wrapper.debugListener?.onDataReceived(bundle)
    }
}
