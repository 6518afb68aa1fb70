/*
 * Hosts an onboarding pager with a single page, PrintOnboardingFragment. A back press that the
 * base class does not handle closes the pager, and every dismissal marks print onboarding as seen.
 * newInstance puts the UserContext into the fragment arguments.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.os.Bundle
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment
import com.brivitra.patientengagement.core.onboarding.OnboardingView
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.PrintUtil

class PrintOnboardingHostFragment : OnboardingHostFragment() {
    override fun addFragmentsToViewPager(onboardingView: OnboardingView) {
        onboardingView.setAdapterFragmentList(listOf(PrintOnboardingFragment.getInstance()))
    }

    override fun handleBackNavigation(): Boolean {
        // If the base class does not consume the back press, the pager is closed. Returning true
        // claims the back press in both cases.
        if (!super.handleBackNavigation()) {
            _onboardingView.dismissPager(false)
        }
        return true
    }

    override fun onboardingDismissed(onboardingActionCompleted: Boolean) {
        super.onboardingDismissed(onboardingActionCompleted)
        // This runs whether or not the action was completed, so dismissing by back press also
        // counts as seen.
        PrintUtil.setPrintOnboardingSeen()
    }

    companion object {
        fun newInstance(userContext: UserContext): PrintOnboardingHostFragment {
            return PrintOnboardingHostFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("ONBOARDING.KEY_USER_CONTEXT", userContext)
                }
            }
        }
    }
}
