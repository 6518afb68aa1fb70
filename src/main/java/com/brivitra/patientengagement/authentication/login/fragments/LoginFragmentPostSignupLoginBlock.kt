/*
 * A suspend block that looks up the organization card fragment at the resolved org's index and
 * asks it to perform the post-signup login with the given intent.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.Intent
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.utilities.ResolvedOrgData
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class LoginFragmentPostSignupLoginBlock(
    private val org: AtomicReference<OrganizationCardFragment?>,
    private val fragment: LoginFragment,
    private val resolvedOrg: ResolvedOrgData<OrganizationLogin?>,
    private val intent: Intent?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The card is stored in the AtomicReference passed in, so whoever holds that reference can
        // read the card after this block runs.
        org.set(fragment.getOrganizationCardFragmentAsync(resolvedOrg.index))
        // If no card is found, the login step is skipped.
        org.get()?.performPostSignupLogin(intent)
    }
}
