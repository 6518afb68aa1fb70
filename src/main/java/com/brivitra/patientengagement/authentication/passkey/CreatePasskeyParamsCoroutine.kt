/*
 * Runs the create-params web service as a suspending call, pairing a complete listener that
 * resumes with the response and an error listener that resumes with null, so the caller gets
 * parameters or null.
 */
package com.brivitra.patientengagement.authentication.passkey

import com.brivitra.patientengagement.authentication.models.GeneratePasskeyCreateParamsResponse
import com.brivitra.patientengagement.core.webservice.IWebService
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Coroutine implementation of generatePasskeyCreateParams WebService
 * Creates [GeneratePasskeyCreateParamsResponse] to be used when adding a new passkey
 */
internal class CreatePasskeyParamsCoroutine(
    private val webService: IWebService<GeneratePasskeyCreateParamsResponse>
) : suspend (CoroutineScope) -> GeneratePasskeyCreateParamsResponse? {
    override suspend fun invoke(scope: CoroutineScope): GeneratePasskeyCreateParamsResponse? = suspendCoroutine {
        try {
            // Both listeners share one continuation; whichever fires first decides the result.
            webService
                .setCompleteListener(CreateParamsCompleteListener(it))
                .setErrorListener(CreateParamsErrorListener(it))
                .run()
        } catch (e: Exception) {
            // Exceptions while setting up or starting the request also yield null, matching the
            // error listener.
            it.resume(null)
        }
    }
}
