/*
 * Works the same way as LoginLiveModelMyChartCentralPhonebookListener. The one difference is that
 * it calls LoginLiveModel.handlePhonebookResult with false as the first argument.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import kotlin.coroutines.Continuation

internal class LoginLiveModelPhonebookListener(private val model: LoginLiveModel, continuation: Continuation<LoginLiveModel.FetchResult>): OnWebServiceCompleteListener<LoadPhonebookEntriesResponse> {
    /**
     * Kept private so that only the completion callback can hand it to the model.
     */
    private val continuation: Continuation<LoginLiveModel.FetchResult> = continuation

    override fun onWebServiceComplete(response: LoadPhonebookEntriesResponse) =
        model.handlePhonebookResult(false, response, continuation)
}
