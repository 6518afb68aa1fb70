/*
 * Adapts a web-service completion callback to a coroutine fetch. When the phonebook request
 * completes, the response and the stored continuation are passed to
 * LoginLiveModel.handlePhonebookResult with the flag true.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import kotlin.coroutines.Continuation

internal class LoginLiveModelMyChartCentralPhonebookListener(private val model: LoginLiveModel, continuation: Continuation<LoginLiveModel.FetchResult>): OnWebServiceCompleteListener<LoadPhonebookEntriesResponse> {
    private val continuation: Continuation<LoginLiveModel.FetchResult> = continuation

    /**
     * Only the completion callback is overridden here. The continuation is passed on to the model,
     * not resumed in this class.
     */
    override fun onWebServiceComplete(response: LoadPhonebookEntriesResponse) =
        model.handlePhonebookResult(true, response, continuation)
}
