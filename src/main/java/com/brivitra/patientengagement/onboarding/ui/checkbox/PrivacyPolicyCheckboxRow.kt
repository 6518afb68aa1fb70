/*
 * Builds the onboarding row where the user accepts the privacy policy: a checkbox bound to the
 * caller's consent flag, next to a label whose privacy policy name is styled as a link. Checking
 * the box calls setPrivacyPolicyHasUserConsent, and tapping the label text calls
 * onOpenPrivacyPolicy, so consent and viewing the policy stay separate actions.
 */
package com.brivitra.patientengagement.onboarding.ui.checkbox

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.Role

import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.util.getApplicationDisplayName
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.onboarding.R

@Composable
fun PrivacyPolicyCheckboxRow(
    hasUserConsent: Boolean,
    setPrivacyPolicyHasUserConsent: (Boolean) -> Unit,
    onOpenPrivacyPolicy: () -> Unit
) {
    val privacyPolicyName = stringResource(R.string.wp_onboarding_privacy_name)
    val privacyPolicyCheckBoxLabel = stringResource(
        id = R.string.wp_privacy_policy_acknowledge_checkbox_label,
        privacyPolicyName,
        getApplicationDisplayName()
    )
    // Keyed on both strings, so the segments are rebuilt only when the localized name or label
    // changes.
    val privacyPolicyCheckBoxLabelSegments = remember(privacyPolicyName, privacyPolicyCheckBoxLabel) {
        // Splits the label around the policy name, giving that substring the Link font and the
        // rest of the text Body.
        MyChartTextSegment.styleSubstringInText(
            text = privacyPolicyCheckBoxLabel,
            substringToStyle = privacyPolicyName,
            textStyle = MyChartTextSegment("", FontRamp.Body, emptyList()),
            substringStyle = MyChartTextSegment("", FontRamp.Link),
        )
    }
    // The clickable label gets its own description, distinct from the full label string used for
    // the checkbox.
    val privacyPolicyLinkContentDescription = stringResource(
        id = R.string.wp_onboarding_ax_welcome_view_privacy,
        privacyPolicyName,
        getApplicationDisplayName()
    )

    OnboardingWelcomeCheckboxRow(
        checked = hasUserConsent,
        onCheckedChange = setPrivacyPolicyHasUserConsent,
        checkboxContentDescription = privacyPolicyCheckBoxLabel,
        checkboxContent = {
            MyChartText(
                segments = privacyPolicyCheckBoxLabelSegments,
                modifier = Modifier
                    .semantics(mergeDescendants = false) {
                        // With the Button role, this lets accessibility services present the label
                        // as a separate action from toggling the checkbox.
                        contentDescription = privacyPolicyLinkContentDescription
                        role = Role.Button
                    }
                    .clickable(onClick = onOpenPrivacyPolicy)
            )
        }
    )
}
