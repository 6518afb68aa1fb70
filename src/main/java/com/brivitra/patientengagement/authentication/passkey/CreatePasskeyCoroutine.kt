/*
 * Runs the passkey creation web service as a suspending call: the coroutine suspends, attaches a
 * complete and an error listener that both hold its continuation, starts the request, and resumes
 * when one listener reports a result.
 */
package com.brivitra.patientengagement.authentication.passkey

import com.brivitra.patientengagement.authentication.models.CreatePasskeyResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.webservice.IWebService
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Coroutine implementation of CreatePasskey WebService
 * Result indicates success of passkey creation
 */
internal class CreatePasskeyCoroutine(
    private val webService: IWebService<CreatePasskeyResponse>
) : suspend (CoroutineScope) -> IAuthenticationComponentAPI.PasskeyCreationResult {
    override suspend fun invoke(scope: CoroutineScope): IAuthenticationComponentAPI.PasskeyCreationResult = suspendCoroutine {
        try {
            // Listeners are attached before run() so that any result the request reports has a
            // continuation to resume.
            webService
                .setCompleteListener(CreatePasskeyCompleteListener(it))
                .setErrorListener(CreatePasskeyErrorListener(it))
                .run()
        } catch (e: Exception) {
            // An exception thrown while wiring or starting the request is reported as FAILURE
            // rather than propagated to the caller.
            it.resume(IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE)
        }
    }
}
