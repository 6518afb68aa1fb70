/*
 * Turns a web service failure into a null result for the coroutine waiting on create parameters;
 * the exception, which may itself be null, is ignored, so callers cannot tell error kinds apart.
 */
package com.brivitra.patientengagement.authentication.passkey

import com.brivitra.patientengagement.authentication.models.GeneratePasskeyCreateParamsResponse
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class CreateParamsErrorListener(private val continuation: Continuation<GeneratePasskeyCreateParamsResponse?>) : OnWebServiceErrorListener {
    override fun onWebServiceError(e: WebServiceFailedException?) {
        continuation.resume(null)
    }
}
