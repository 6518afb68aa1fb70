/*
 * Builds the EULA consent row: it formats the checkbox sentence from the EULA name and the app
 * display name, then splits that sentence so the EULA name gets link styling. It passes the
 * checkbox state and consent callback through to OnboardingWelcomeCheckboxRow. For accessibility,
 * the full sentence labels the checkbox, and the styled text is exposed as a button that opens the
 * EULA.
 */
package com.brivitra.patientengagement.onboarding.ui.checkbox

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics

import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.util.getApplicationDisplayName
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.onboarding.R

@Composable
fun EulaCheckboxRow(
    checked: Boolean,
    setEulaHasUserConsent: (Boolean) -> Unit,
    onOpenEula: () -> Unit
) {
    val eulaName = stringResource(R.string.wp_onboarding_eula_name)
    val checkboxText = stringResource(
        R.string.wp_onboarding_welcome_eula_checkbox,
        eulaName,
        getApplicationDisplayName()
    )

    // Recomputed only when the EULA name or the formatted sentence changes; the body template
    // styles the surrounding text and the link template styles the EULA name.
    val segments = remember(eulaName, checkboxText) {
        MyChartTextSegment.styleSubstringInText(
            checkboxText,
            eulaName,
            MyChartTextSegment("", FontRamp.Body, emptyList()),
            MyChartTextSegment("", FontRamp.Link)
        )
    }

    // Spoken for the tappable text in place of the sentence, which already labels the checkbox
    // itself.
    val eulaButtonA11yLabel = stringResource(
        R.string.wp_onboarding_ax_welcome_view_eula,
        eulaName,
        getApplicationDisplayName()
    )

    OnboardingWelcomeCheckboxRow(
        checked = checked,
        onCheckedChange = setEulaHasUserConsent,
        checkboxContentDescription = checkboxText
    ) {
        MyChartText(
            segments = segments,
            modifier = Modifier
                .semantics {
                    contentDescription = eulaButtonA11yLabel
                    role = Role.Button
                }
                .clickable(onClick = onOpenEula)
        )
    }
}
