package com.brivitra.patientengagement.authentication.login.fragments

import kotlinx.coroutines.CoroutineScope

internal class LoginFragmentOnResumeClosure(private val fragment: LoginFragment) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs after onCreate's work, so resume logic never sees organizations that have not loaded
     * yet.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Wait for onCreate to be done
        fragment.onCreateJob.join()
        fragment.loadOrganizations()
        // Handle any pending login workflow data before making other decisions
        LoginFragment.pendingLoginWorkflowData?.let {
            // Don't use it to start any pre-login extensibility pages
            fragment.shouldLaunchPreLoginExtensibilityPage = false
            // Consume the data since it'll be used now
            LoginFragment.pendingLoginWorkflowData = null
            fragment.executeLoginWorkflow(it)
        } ?: run {
            fragment.epicSubmittedPreLoginExtensibilityPageData?.let { epicSubmittedPreLoginExtensibilityPageData ->
                // Check to see if we should launch it
                if (fragment.shouldLaunchPreLoginExtensibilityPage) {
                    fragment.launchPreLoginExtensibilityPage(epicSubmittedPreLoginExtensibilityPageData.first, epicSubmittedPreLoginExtensibilityPageData.second)
                }
            }
        }
        // The flag is one-shot: after this resume no later resume launches the page.
        fragment.shouldLaunchPreLoginExtensibilityPage = false
        // Check to see if there is currently a login starting
        val pendingLoginWorkflowJob = fragment.loginWorkflowManager.loginWorkflowJob
        // Wait for the login to start or be completed/cancelled
        pendingLoginWorkflowJob?.join()
        // Start org select if the user doesn't have any favorite orgs
        if (fragment.favoriteOrgs.isEmpty()) {
            fragment.launchOrgSelection()
        }
    }
}
