/*
 * Renders one progress dot inside a lazy list item, looking up the onboarding step at the given
 * index.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.compose.capturedworkflow.ProgressDot

internal class StepIndicatorItem(private val onboardingSteps: List<IOnboardingComponentAPI.OnboardingStep>) {
    /**
     * Single step item in step indicator
     */
    @Composable
    internal fun LazyItemScope.renderStepItem(index : Int) {
        val step = onboardingSteps[index]
        // Passes true only for the ORG_TERMS_CONDITIONS step and false for every other step.
        ProgressDot(step == IOnboardingComponentAPI.OnboardingStep.ORG_TERMS_CONDITIONS)
    }
}
