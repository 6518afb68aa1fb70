/*
 * Runs when the notifications onboarding step is accepted. It records acceptance, marks the
 * notifications step as viewed and then moves the activity on.
 */
package com.brivitra.patientengagement.onboarding

import android.content.Context
import com.brivitra.patientengagement.onboarding.util.OnboardingFlowUtil

internal class NotificationsOnboardingAction(private val context: Context, private val activity: PreLoginActivity) : () -> Unit {
    override fun invoke() {
        OnboardingFlowUtil.markOnboardingAccepted(context)
        // If myChartRefApi is null, only the viewed flag is skipped.
        activity.myChartRefApi?.setNotificationsOnboardingViewed()
        activity.goToNextStep()
    }
}
