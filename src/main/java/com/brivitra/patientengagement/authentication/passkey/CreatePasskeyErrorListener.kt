/*
 * Resumes the coroutine waiting on passkey creation with FAILURE whenever the web service reports
 * an error; the exception is not inspected, so AUTH_EXPIRATION can come only from a completed
 * response.
 */
package com.brivitra.patientengagement.authentication.passkey

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class CreatePasskeyErrorListener(private val continuation: Continuation<IAuthenticationComponentAPI.PasskeyCreationResult>) : OnWebServiceErrorListener {
    override fun onWebServiceError(e: WebServiceFailedException?) {
        continuation.resume(IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE)
    }
}
