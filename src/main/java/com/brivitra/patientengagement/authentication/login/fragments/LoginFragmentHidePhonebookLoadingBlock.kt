/*
 * Suspend block that hides the phonebook loading indicator on the given fragment and ignores the
 * scope it receives.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import kotlinx.coroutines.CoroutineScope

internal class LoginFragmentHidePhonebookLoadingBlock(
    private val fragment: LoginFragment,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.hideLoadingIndicator(LoadingIndicatorType.Phonebook)
    }
}
