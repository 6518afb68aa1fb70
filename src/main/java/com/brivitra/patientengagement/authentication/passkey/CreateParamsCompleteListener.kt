/*
 * Bridges a web service's completion callback to a suspended coroutine by handing the
 * create-params response straight to the stored continuation, so the waiting caller resumes with a
 * non-null value.
 */
package com.brivitra.patientengagement.authentication.passkey

import com.brivitra.patientengagement.authentication.models.GeneratePasskeyCreateParamsResponse
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class CreateParamsCompleteListener(private val continuation: Continuation<GeneratePasskeyCreateParamsResponse?>) : OnWebServiceCompleteListener<GeneratePasskeyCreateParamsResponse> {
    fun handleCreateParamsResponse(response: GeneratePasskeyCreateParamsResponse) {
        // A continuation from suspendCoroutine may be resumed only once, so this must not run
        // after the paired error listener has resumed it.
        continuation.resume(response)
    }

    override fun onWebServiceComplete(response: GeneratePasskeyCreateParamsResponse) {
        handleCreateParamsResponse(response)
    }
}
