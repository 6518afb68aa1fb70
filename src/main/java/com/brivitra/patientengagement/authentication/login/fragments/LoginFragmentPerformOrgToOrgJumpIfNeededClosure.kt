package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import kotlinx.coroutines.CoroutineScope

/**
 * Chooses the login workflow for the destination org: token login when a token exists, otherwise
 * interactive org selection.
 */
internal class LoginFragmentPerformOrgToOrgJumpIfNeededClosure(
    private val token: String?,
    private val fragment: LoginFragment,
    private val orgId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If a workflow token has been retrieved, use it to login to the destination org.
        if (token != null) {
            fragment.executeLoginWorkflow(LoginWorkflowData(orgId, LoginWorkflowData.Workflow.OAuthTokenLogin(token)))
        } else {
            // When the workflow token is null, begin the org-to-org login workflow for authorization user input on the destination-org.
            fragment.executeLoginWorkflow(LoginWorkflowData(orgId, LoginWorkflowData.Workflow.OrgSelectInternal))
        }
    }
}
