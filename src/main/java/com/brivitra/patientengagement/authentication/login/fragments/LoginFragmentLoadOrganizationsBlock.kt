/*
 * Loads the organization list for the login screen as a suspend block. It shows the phonebook
 * indicator on the main thread, fetches, then hides it again. While the fetch reports FAILURE, it
 * waits for the failure alert to be dismissed and then fetches once more. After a non-FAILURE
 * result it rebuilds the login pager and then starts the central phonebook load with the same
 * invalidate flag.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class LoginFragmentLoadOrganizationsBlock(
    private val fragment: LoginFragment,
    private val invalidatePhonebook: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Returns before any indicator, fetch or pager rebuild, so nothing on screen changes while
        // onboarding is to be shown.
        if (fragment.shouldDisplayOnboarding) return

        withContext(Dispatchers.Main) {
            fragment.showLoadingIndicator(LoadingIndicatorType.Phonebook)
        }

        var fetchOrganizationsResult = fragment.loginLiveModel.fetchOrganizations(fragment.context, invalidatePhonebook)

        withContext(Dispatchers.Main) {
            fragment.hideLoadingIndicator(LoadingIndicatorType.Phonebook)
        }

        // Any result other than FAILURE ends the loop, and there is no retry limit, so each new
        // attempt waits for the alert to be dismissed.
        while (fetchOrganizationsResult == LoginLiveModel.FetchResult.FAILURE) {
            //wait until the failure alert is dismissed, then fetch the organizations once again.
            suspendCoroutine<Unit> { continuation ->
                fragment.showPhonebookLoadingFailedAlert { continuation.resume(Unit) }
            }
            withContext(Dispatchers.Main) {
                fragment.showLoadingIndicator(LoadingIndicatorType.Phonebook)
            }
            fetchOrganizationsResult = fragment.loginLiveModel.fetchOrganizations(fragment.context)

            withContext(Dispatchers.Main) {
                fragment.hideLoadingIndicator(LoadingIndicatorType.Phonebook)
            }
        }
        fragment.rebuildLoginPager()

        fragment.loadMyChartCentralPhonebookIfNeeded(fragment.context, invalidatePhonebook)
    }
}
