/*
 * Shows up to two tertiary, neutral, vertical buttons in one row: need help and sign up. Each
 * button appears only when its flag is true, and the row is empty when both flags are false. A
 * click runs the matching callback only while enabled is true. When enabled is false the buttons
 * still render and take clicks but do nothing.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.EqualWidthRow
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

@Composable
fun ActionButtonsContainer(
    hasSupportOptions: Boolean,
    canLaunchSignUp: Boolean,
    onSignUpSelected: () -> Unit,
    onNeedHelpSelected: () -> Unit,
    enabled: Boolean,
    theme: IPETheme? = null,
    modifier: Modifier
) {
    // The fill-width and 8dp horizontal padding are chained after the caller's modifier, so the
    // caller's own modifiers come first.
    EqualWidthRow(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
    ) {

        if (hasSupportOptions) {
            // The enabled check sits inside the click lambda, so the button is built the same way
            // in both states and only the callback is suppressed.
            CoreButton(
                onClick = { if (enabled) onNeedHelpSelected() },
                modifier = Modifier,
                type = CoreButton.ButtonType.STANDARD,
                text = LocalContext.current.getString(R.string.wp_login_need_help_button),
                priority = ButtonPriority.TERTIARY,
                tone = ButtonTone.NEUTRAL,
                theme = theme,
                orientation = ButtonOrientation.VERTICAL,
                drawable = AppCompatResources
                    .getDrawable(LocalContext.current, R.drawable.wp_circle_with_question_mark)
            )
        }

        if (canLaunchSignUp) {
            // This button gets 4dp horizontal padding while the help button gets a bare Modifier,
            // so spacing differs when both are shown.
            CoreButton(
                onClick = { if (enabled) onSignUpSelected() },
                type = CoreButton.ButtonType.STANDARD,
                text = LocalContext.current.getString(R.string.wp_login_sign_up),
                priority = ButtonPriority.TERTIARY,
                tone = ButtonTone.NEUTRAL,
                theme = theme,
                orientation = ButtonOrientation.VERTICAL,
                drawable = AppCompatResources
                    .getDrawable(LocalContext.current, R.drawable.wp_person_with_plus),
                modifier = Modifier.padding(horizontal = 4.dp)
            )
        }
    }
}


/**
 * The theme is left at its null default, so the buttons get theme = null.
 */
@Preview(showBackground = true)
@Composable
fun PreviewActionButtonsContainer() {
    // Both flags are true so both buttons appear. The callbacks are empty lambdas.
    ActionButtonsContainer(
        hasSupportOptions = true,
        canLaunchSignUp = true,
        onSignUpSelected = {},
        onNeedHelpSelected = {},
        enabled = true,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    )
}
