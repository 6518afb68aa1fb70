/*
 * Watches pager fragment transactions for the card fragment whose org id matches the favorite org
 * at one position, and hands that fragment to a waiting coroutine. Non-card and non-matching
 * fragments get the default listener; only a match gets a post-add listener that resumes and then
 * unregisters this callback.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.brivitra.patientengagement.authentication.login.utilities.OrgViewPagerAdapter

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class OrganizationCardFragmentCallback(
    private val loginFragment: LoginFragment,
    private val position: Int,
    private val continuation: Continuation<OrganizationCardFragment?>,
    private val adapter: OrgViewPagerAdapter
) : FragmentStateAdapter.FragmentTransactionCallback() {

    override fun onFragmentPreAdded(fragment: Fragment): OnPostEventListener {
        if (fragment !is OrganizationCardFragment) return super.onFragmentPreAdded(fragment)
        // favoriteOrgs is indexed directly, so position must be within its bounds.
        val orgAtChangedPosition = loginFragment.favoriteOrgs[position]

        if (fragment.orgId != orgAtChangedPosition.orgId)
            return super.onFragmentPreAdded(fragment)

        return object : OnPostEventListener {

            override fun onPost() {
                continuation.resume(fragment)

                // One-time use only, so de-register the callback
                adapter.unregisterFragmentTransactionCallback(this@OrganizationCardFragmentCallback)
            }
        }
    }
}
