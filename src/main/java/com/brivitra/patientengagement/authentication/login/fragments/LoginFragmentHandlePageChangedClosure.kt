package com.brivitra.patientengagement.authentication.login.fragments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class LoginFragmentHandlePageChangedClosure(
    private val loginFragment: LoginFragment,
    private val position: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * The locked-data check runs before the UI update so the warning reflects the org being left.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        with(loginFragment) {
            // Check to see if we have any locked data for an org we're leaving
            lockedOrgState
                ?.takeIf { shouldEnforceLockedOrgData(it.org, position) }
                ?.let { (work, newOrgPage, hasShownWarning) ->

                    // If we've already shown a warning, clear locked data without showing a warning
                    if (hasShownWarning) {
                        // Second departure: locked data is dropped silently.
                        clearLockedOrgState()
                    } else {
                        // Set before showing the alert so a repeat page change takes the clear
                        // path.
                        lockedOrgState?.hasShownWarning = true

                        // The alert's action scrolls back to the page that holds the locked data.
                        showOrgSwitchWarningAlert(work) { scrollToPage(newOrgPage, true) }
                    }
                }

            // Update UI
            updateUIForPage(position)

            // Wait 100ms for fragments to be ready if at most one is visible yet
            if (visibleFragments.size <= 1) {
                // Checked before reading the adapter so newly attached cards get the selection
                // update.
                delay(100)
            }
            val orgAtPosition = orgAdapter?.getOrgAtPosition(position)

            // Distribute update to all loaded fragments
            visibleFragments.filterIsInstance<OrganizationCardFragment>().forEach {
                // Exactly the card whose orgId matches is selected; if no org is found, none
                // match.
                it.setIsSelectedOrganizationCard(orgAtPosition?.orgId == it.orgId)
            }
        }
    }
}
