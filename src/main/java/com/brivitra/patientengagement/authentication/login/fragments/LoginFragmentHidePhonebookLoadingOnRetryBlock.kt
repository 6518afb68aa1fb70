package com.brivitra.patientengagement.authentication.login.fragments

import kotlinx.coroutines.CoroutineScope

/**
 * Hides the phonebook loading indicator; identical to the body of [LoginFragmentHidePhonebookLoadingBlock], and the scope argument is
 * unused.
 */
internal class LoginFragmentHidePhonebookLoadingOnRetryBlock(
    private val fragment: LoginFragment,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.hideLoadingIndicator(LoadingIndicatorType.Phonebook)
    }
}
