/*
 * Main-thread body for onSendError that broadcasts the native error number and description through
 * EventHandler as an ERROR-type exception from the ALGORITHM source.
 */
package com.dorvofen.azul.wrapper

import com.dorvofen.location.provider_managed.internal.EventHandler
import com.dorvofen.location_core.LocationException

import kotlinx.coroutines.CoroutineScope

internal class AzulWrapperOnSendErrorClosure(
        private val errorCode: Int,
        private val description: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        EventHandler.handler.broadcastError(
                LocationException.TYPE.ERROR,
                LocationException.SOURCE.ALGORITHM,
                errorCode,
                description)
    }
}
