package com.brivitra.patientengagement.onboarding.views

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.onboarding.repository.EulaRepository
import com.brivitra.patientengagement.onboarding.repository.PrivacyPolicyRepository
import com.brivitra.patientengagement.onboarding.service.EulaReacceptanceHelper
import com.brivitra.patientengagement.onboarding.service.EulaVisibilityHelper
import com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeNavHost
import com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeViewModel

/**
 * Accepting the terms of use (EULA) and the privacy policy, in the welcome step and from the
 * screen that shows either document on its own.
 */
object EulaActions {

    /**
     * The welcome step: the user consents to the terms of use (unless the app hides them) and the
     * privacy policy, then [onAccept] runs.
     */
    @Composable
    fun EulaView(onAccept: () -> Unit) {
        val eulaModel = if (!EulaVisibilityHelper.isEulaCheckboxHidden()) {
            OnboardingWelcomeViewModel.DocumentModel(EulaRepository.buildEulaUri()) { EulaVisibilityHelper.updateLastEulaConsentInstant() }
        } else null
        val privacyPolicyModel = OnboardingWelcomeViewModel.DocumentModel(PrivacyPolicyRepository.getPrivacyPolicyUri()) {
            EulaReacceptanceHelper.updateLastPrivacyPolicyConsentInstant()
        }
        OnboardingWelcomeNavHost(
            workflow = OnboardingWelcomeViewModel.Workflow.FirstTimeOnboarding(eulaModel, privacyPolicyModel),
            onWorkflowComplete = onAccept
        )
    }

    /** The user accepted the terms of use shown on their own. */
    fun acceptEULAFromContentView(context: Context) {
        EulaVisibilityHelper.updateLastEulaConsentInstant()
        refApi?.setEulaAccepted()
        returnFromEULAOrPrivacyPolicy(context)
    }

    /** The user accepted the privacy policy shown on its own. */
    fun acceptPrivacyPolicyFromContentView(context: Context) {
        EulaReacceptanceHelper.updateLastPrivacyPolicyConsentInstant()
        returnFromEULAOrPrivacyPolicy(context)
    }

    /** Closes the screen showing the document. */
    fun returnFromEULAOrPrivacyPolicy(context: Context) {
        (context as? Activity)?.finish()
    }
}
