/*
 * Builds the document-acceptance screen for a DocumentUpdateActivity. Each document the mode
 * selects gets a DocumentModel pairing its URI with the function that records its consent time,
 * and unselected documents stay null. Both models go into a DocumentUpdate workflow shown by
 * OnboardingWelcomeNavHost, and when that workflow completes the activity finishes with RESULT_OK.
 */
package com.brivitra.patientengagement.onboarding

import android.app.Activity.RESULT_OK

import androidx.compose.runtime.Composable

import com.brivitra.patientengagement.onboarding.DocumentUpdateActivity.DocumentUpdateMode
import com.brivitra.patientengagement.onboarding.repository.EulaRepository
import com.brivitra.patientengagement.onboarding.repository.PrivacyPolicyRepository
import com.brivitra.patientengagement.onboarding.service.EulaReacceptanceHelper
import com.brivitra.patientengagement.onboarding.service.EulaVisibilityHelper
import com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeNavHost
import com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeViewModel

@Composable
internal fun DocumentUpdateContent(mode: DocumentUpdateMode, activity: DocumentUpdateActivity) {
    // Mode Both makes isEula and isPrivacyPolicy both true, so both models are built; Eula or
    // PrivacyPolicy alone leaves the other model null.
    val eulaModel =
        if (mode.isEula) {
            OnboardingWelcomeViewModel.DocumentModel(
                uri = EulaRepository.buildEulaUri(),
                updateLastConsentInstant = EulaVisibilityHelper::updateLastEulaConsentInstant,
            )
        } else {
            null
        }

    val privacyPolicyModel =
        if (mode.isPrivacyPolicy) {
            OnboardingWelcomeViewModel.DocumentModel(
                uri = PrivacyPolicyRepository.getPrivacyPolicyUri(),
                updateLastConsentInstant = EulaReacceptanceHelper::updateLastPrivacyPolicyConsentInstant,
            )
        } else {
            null
        }

    OnboardingWelcomeNavHost(
        workflow =
            OnboardingWelcomeViewModel.Workflow.DocumentUpdate(
                eulaModel = eulaModel,
                privacyPolicyModel = privacyPolicyModel,
            ),
        onWorkflowComplete = { finishWithResult(activity) },
    )
}

/**
 * RESULT_OK is set before finish so that it is the result recorded when the activity closes.
 */
private fun finishWithResult(activity: DocumentUpdateActivity) {
    activity.setResult(RESULT_OK)
    activity.finish()
}
