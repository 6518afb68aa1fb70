package com.brivitra.patientengagement.authentication.login.fragments

import kotlinx.coroutines.CoroutineScope

/**
 * Order matters: organizations must be loaded before favorites are updated and the last page is
 * scrolled to, and the indicator is hidden only after all of that.
 */
internal class LoginFragmentOnCreateClosure(private val fragment: LoginFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Start actually loading the org logins now
        fragment.loadOrganizations()
        // Update the list of favorites
        fragment.updateAuthenticationComponentAPIFavoriteOrgList()
        fragment.scrollToPage(fragment.lastOrganizationIndex, isInitialScrollJump = false)
        // Remove loading indicator
        fragment.hideLoadingIndicator(LoadingIndicatorType.Phonebook)
    }
}
