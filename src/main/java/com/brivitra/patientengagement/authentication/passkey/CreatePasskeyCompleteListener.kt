/*
 * Maps a finished passkey creation response to a three-way PasskeyCreationResult and resumes the
 * waiting coroutine with it.
 */
package com.brivitra.patientengagement.authentication.passkey

import com.brivitra.patientengagement.authentication.models.CreatePasskeyResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class CreatePasskeyCompleteListener(private val continuation: Continuation<IAuthenticationComponentAPI.PasskeyCreationResult>): OnWebServiceCompleteListener<CreatePasskeyResponse> {
    fun handleCreatePasskeyResponse(createPasskeyResponse: CreatePasskeyResponse) {
        // Success takes precedence: a response with success true yields SUCCESS even if
        // authExpired is also set.
        val passkeyCreationResult = if (createPasskeyResponse.success) {
            IAuthenticationComponentAPI.PasskeyCreationResult.SUCCESS
        } else {
            // Only failed responses consult authExpired: success false with authExpired true gives
            // AUTH_EXPIRATION, and with authExpired false gives FAILURE.
            if (createPasskeyResponse.authExpired) IAuthenticationComponentAPI.PasskeyCreationResult.AUTH_EXPIRATION else IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE
        }
        continuation.resume(passkeyCreationResult)
    }

    override fun onWebServiceComplete(response: CreatePasskeyResponse) {
        handleCreatePasskeyResponse(response)
    }
}
