package com.brivitra.patientengagement.authentication.login.fragments

import kotlinx.coroutines.CoroutineScope

/**
 * Hides the phonebook loading indicator; identical to the Closure4 body, and the scope argument is
 * unused.
 */
internal class LoginFragmentLoadMyChartCentralPhonebookIfNeededClosure7(
    private val fragment: LoginFragment,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.hideLoadingIndicator(LoadingIndicatorType.Phonebook)
    }
}
