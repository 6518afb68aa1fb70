/*
 * Passes a completed get-params response unchanged to the suspended coroutine, so a caller waiting
 * on passkey login parameters resumes with a non-null value; the paired error listener supplies
 * null instead.
 */
package com.brivitra.patientengagement.authentication.passkey

import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsResponse
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class GetParamsCompleteListener(private val continuation: Continuation<GeneratePasskeyGetParamsResponse?>): OnWebServiceCompleteListener<GeneratePasskeyGetParamsResponse> {
    fun handleGetParamsResponse(response: GeneratePasskeyGetParamsResponse) {
        continuation.resume(response)
    }

    override fun onWebServiceComplete(response: GeneratePasskeyGetParamsResponse) {
        handleGetParamsResponse(response)
    }
}
