package com.brivitra.patientengagement.onboarding.models

import androidx.annotation.DrawableRes
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.PreLoginOnboardingSteps
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority

/**
 * What one pre-login onboarding step shows: its header, image and texts, and its two buttons.
 * @param stepId The ordinal of the step's [PreLoginOnboardingSteps] entry.
 * @param steps The steps the progress dots stand for.
 */
data class OnboardingStepModel(
    val stepId: Int,
    val headerTitle: String,
    @DrawableRes val titleImageDrawableId: Int,
    val titleText: String,
    val bodyText: String,
    val secondaryBodyText: String?,
    val positiveButtonText: String,
    val negativeButtonText: String?,
    val negativeButtonPriority: ButtonPriority = ButtonPriority.TERTIARY,
    val positiveAction: () -> Unit,
    val negativeAction: (() -> Unit)?,
    val drawBackground: Boolean,
    val useCenterFormat: Boolean,
    val steps: List<PreLoginOnboardingSteps>
)
