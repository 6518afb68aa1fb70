/*
 * Page-change listener for the login pager that forwards each selected page position to the login
 * fragment's page-change handling.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import androidx.viewpager2.widget.ViewPager2

class LoginFragmentConfigureLoginPagerClosure(
    private val loginFragment: LoginFragment
): ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        loginFragment.handlePageChanged(position)
    }
}
