/*
 * Runs the get-params web service as a suspending call: it suspends, attaches listeners holding
 * the continuation, and starts the request, yielding the login parameters or null.
 */
package com.brivitra.patientengagement.authentication.passkey

import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsResponse
import com.brivitra.patientengagement.core.webservice.IWebService
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Coroutine implementation of generatePasskeyGetParams WebService
 * Creates [GeneratePasskeyGetParamsResponse] to be used when logging in with a passkey
 */
internal class GetParamsCoroutine(
    private val webService: IWebService<GeneratePasskeyGetParamsResponse>
) : suspend (CoroutineScope) -> GeneratePasskeyGetParamsResponse? {
    override suspend fun invoke(scope: CoroutineScope): GeneratePasskeyGetParamsResponse? =
        suspendCoroutine {
            try {
                // Listeners are set before run() so a callback from the request always finds the
                // continuation.
                webService
                    .setCompleteListener(GetParamsCompleteListener(it))
                    .setErrorListener(GetParamsErrorListener(it))
                    .run()
            } catch (e: Exception) {
                // A thrown exception during setup or run is folded into null, the same outcome as
                // a reported error.
                it.resume(null)
            }
        }
}
