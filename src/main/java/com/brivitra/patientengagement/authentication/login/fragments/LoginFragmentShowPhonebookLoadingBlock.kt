/*
 * Coroutine block that shows the phonebook loading indicator on the login fragment; the scope
 * argument is ignored.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import kotlinx.coroutines.CoroutineScope

internal class LoginFragmentShowPhonebookLoadingBlock(
    private val loginFragment: LoginFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loginFragment.showLoadingIndicator(LoadingIndicatorType.Phonebook)
    }
}
