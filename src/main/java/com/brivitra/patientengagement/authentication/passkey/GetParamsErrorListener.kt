/*
 * Resumes the coroutine waiting on login parameters with null when the web service fails,
 * discarding the possibly null exception, so null means no usable parameters.
 */
package com.brivitra.patientengagement.authentication.passkey

import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsResponse
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class GetParamsErrorListener(private val continuation: Continuation<GeneratePasskeyGetParamsResponse?>) : OnWebServiceErrorListener {
    override fun onWebServiceError(e: WebServiceFailedException?) {
        continuation.resume(null)
    }
}
