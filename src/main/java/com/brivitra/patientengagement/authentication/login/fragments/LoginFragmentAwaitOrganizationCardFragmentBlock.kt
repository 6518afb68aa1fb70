/*
 * Suspends until the organization pager adapter adds the card fragment for one position, then
 * returns that fragment; with no adapter it returns null right away.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import kotlinx.coroutines.CoroutineScope

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class LoginFragmentAwaitOrganizationCardFragmentBlock(
    private val loginFragment: LoginFragment,
    private val position: Int
) : suspend (CoroutineScope) -> OrganizationCardFragment? {
    override suspend fun invoke(scope: CoroutineScope): OrganizationCardFragment? =
        suspendCoroutine<OrganizationCardFragment?> {
            val adapter = loginFragment.orgAdapter
            if (adapter == null) {
                it.resume(null)
            } else {
                // Resumption happens in the callback's post-add hook; without a matching add, the
                // call stays suspended.
                adapter.registerFragmentTransactionCallback(
                    OrganizationCardFragmentCallback(loginFragment, position, it, adapter)
                )
            }
        }
}
