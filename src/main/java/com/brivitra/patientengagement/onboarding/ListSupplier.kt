/*
 * A no-argument function object that returns the pre-login onboarding steps. It takes them
 * straight from PreLoginActivity.buildPreLoginSteps on each call.
 */
package com.brivitra.patientengagement.onboarding

import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.PreLoginOnboardingSteps

internal class ListSupplier(private val activity: PreLoginActivity) : () -> java.util.ArrayList<PreLoginOnboardingSteps> {
        override fun invoke(): java.util.ArrayList<PreLoginOnboardingSteps> {
            return activity.buildPreLoginSteps()
        }
    }
