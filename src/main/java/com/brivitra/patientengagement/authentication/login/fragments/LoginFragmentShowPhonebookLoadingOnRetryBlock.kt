/*
 * Suspend block that shows the phonebook loading indicator. It does not switch dispatcher, so the
 * caller's context sets the thread.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import kotlinx.coroutines.CoroutineScope

internal class LoginFragmentShowPhonebookLoadingOnRetryBlock(
    private val fragment: LoginFragment,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.showLoadingIndicator(LoadingIndicatorType.Phonebook)
    }
}
