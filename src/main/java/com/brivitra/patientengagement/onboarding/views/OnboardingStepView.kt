/*
 * Turns an OnboardingStepModel into OnboardingDetails and hands them to
 * OnboardingWorkflowStepView, while workflowStepView passes ready-made details straight through.
 * Pre-login steps are matched to OnboardingStep by enum name, so each PreLoginOnboardingSteps
 * entry needs an OnboardingStep of the same name.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingDetails
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingStep
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.PreLoginOnboardingSteps
import com.brivitra.patientengagement.onboarding.models.OnboardingStepModel

/**
 * Draws a pre-login onboarding step as a workflow step.
 */
object OnboardingStepView {

    @Composable
    fun render(model: OnboardingStepModel, requestAccessibilityFocus: Boolean = false) {
        val steps = model.steps.map { it.asOnboardingStep() }
        // A null secondary text is dropped: "A" and "B" give "A\n\nB", while "A" and null give
        // just "A".
        val body = listOfNotNull(model.bodyText, model.secondaryBodyText).joinToString("\n\n")
        // stepId indexes the entries directly, so it must be a valid ordinal. Progress dots appear
        // only when there are two or more steps.
        OnboardingWorkflowStepView(
            OnboardingDetails(
                currentStep = PreLoginOnboardingSteps.entries[model.stepId].asOnboardingStep(),
                onboardingSteps = steps,
                headerTitle = model.headerTitle,
                headerImage = model.titleImageDrawableId,
                bodyCaption = model.titleText,
                bodyContent = body,
                positiveButtonText = model.positiveButtonText,
                negativeButtonText = model.negativeButtonText,
                positiveButtonAction = model.positiveAction,
                negativeButtonAction = model.negativeAction,
                negativeButtonPriority = model.negativeButtonPriority,
                showProgressIndicator = steps.size > 1
            )
        )
    }

    /**
     * valueOf throws IllegalArgumentException when no OnboardingStep has this entry's name.
     */
    private fun PreLoginOnboardingSteps.asOnboardingStep(): OnboardingStep = OnboardingStep.valueOf(name)
}

/**
 * Draws an onboarding workflow step.
 */
@Composable
fun workflowStepView(details: OnboardingDetails) {
    OnboardingWorkflowStepView(details)
}
