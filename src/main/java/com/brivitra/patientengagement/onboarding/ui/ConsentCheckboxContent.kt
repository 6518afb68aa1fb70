/*
 * Draws the consent part of the onboarding welcome screen. It shows an optional notice that
 * documents were updated, then one checkbox row for each document that is present. The notice
 * string depends on which document states are non-null, and it appears only when the collected UI
 * state flags a document update. Each checkbox reads its document's own state flow and writes back
 * through that document's setUserConsent. Each row's link moves the shared NavHostController to
 * the matching document screen.
 */
package com.brivitra.patientengagement.onboarding.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.util.getApplicationDisplayName
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.ui.checkbox.EulaCheckboxRow
import com.brivitra.patientengagement.onboarding.ui.checkbox.PrivacyPolicyCheckboxRow

internal class ConsentCheckboxContent(
    private val animatedContentScope: AnimatedContentScope,
    private val eula: OnboardingWelcomeViewModel.DocumentState?,
    private val navController: NavHostController,
    private val privacyPolicy: OnboardingWelcomeViewModel.DocumentState?,
    private val uiState: State<OnboardingWelcomeViewModel.OnboardingWelcomeUiState>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // uiState is read during composition, so a change to isDocumentUpdate recomposes this and
        // shows or hides the notice.
        if (asNavState(uiState).isDocumentUpdate) {
            // The combined case is checked first, so with both documents present the joint string
            // wins over the EULA-only one; with neither present the result is null and no notice
            // is drawn.
            val updateTextRes = when {
                eula != null && privacyPolicy != null -> R.string.wp_eula_privacy_policy_updated_text
                eula != null -> R.string.wp_eula_updated_text
                privacyPolicy != null -> R.string.wp_privacy_policy_updated_text
                else -> null
            }
            updateTextRes?.let {
                MyChartText(
                    text = stringResource(updateTextRes, getApplicationDisplayName()),
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                        .padding(bottom = 8.dp),
                    fontRamp = FontRamp.H4,
                    textAlign = TextAlign.Center
                )
            }
        }
        eula?.let {
            // collectAsState subscribes to this document's flow, so a toggle through
            // setUserConsent updates the flow and redraws the checkbox with the new value.
            val eulaUiState by eula.uiStateFlow.collectAsState()
            val hasUserConsent = eulaUiState.hasUserConsent
            EulaCheckboxRow(
                checked = hasUserConsent,
                setEulaHasUserConsent = eula::setUserConsent,
                onOpenEula = { navController.navigate(EulaScreen) },
            )
        }
        // Emitted after the EULA row, so when both documents exist the privacy policy row comes
        // second.
        privacyPolicy?.let {
            val privacyPolicyUiState by privacyPolicy.uiStateFlow.collectAsState()
            val hasUserConsent = privacyPolicyUiState.hasUserConsent
            PrivacyPolicyCheckboxRow(
                hasUserConsent = hasUserConsent,
                setPrivacyPolicyHasUserConsent = privacyPolicy::setUserConsent,
                onOpenPrivacyPolicy = { navController.navigate(PrivacyPolicyScreen) },
            )
        }
    }
}
