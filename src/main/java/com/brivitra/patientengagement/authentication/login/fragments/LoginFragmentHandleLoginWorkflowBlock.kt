/*
 * Suspendable wrapper that runs the login fragment's workflow handling for one fixed workflow
 * value and returns its Boolean result.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData

internal class LoginFragmentHandleLoginWorkflowBlock(
    private val loginFragment: LoginFragment,
    private val workflow: LoginWorkflowData
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        loginFragment.handleLoginWorkflow(workflow)
}
