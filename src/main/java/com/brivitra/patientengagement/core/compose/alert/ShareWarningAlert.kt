package com.brivitra.patientengagement.core.compose.alert

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.component.util.getRefApi
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

/**
 * State binding that presents a warning when the user initiates sharing of a file.
 *
 * @param isPresentedState State binding indicating whether or not the alert is in the process of being displayed. This
 * will be set to True before the alert is displayed and will be set to false when the user selects an option found on
 * the alert (including yes, no, and do not ask again options.) If you set this manually to False, the alert will not
 * be dismissed until user action is taken.
 * @param themeOverride Optional theme override.
 * @param onAllowShare Closure that is called when the user selects yes on the prompt.
 */
@Composable
fun ShareWarningAlert(
    isPresentedState: MutableState<Boolean>,
    themeOverride: IPETheme?,
    onAllowShare: () -> Unit
) {
    // This is read on every composition, so a preference change takes effect on the next
    // recomposition.
    val shouldShowShareWarning = getShouldShowShareWarning()

    //If we should NOT be showing the warning, we simply return forward the request immediately.
    if (!shouldShowShareWarning) {
        // The state is cleared before onAllowShare runs, so the callback always sees the alert as
        // no longer presented, the same as after a button press.
        setPresented(isPresentedState, false)
        onAllowShare()
        return
    }

    // Back presses and taps outside the dialog go through onDismiss, which has the same effect as
    // "No": the alert closes, nothing is shared and the preference is left unchanged.
    AlertDialog(
        onDismissRequest = {
            onDismiss(isPresentedState = isPresentedState)
        },
        buttons = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This is the only option that changes the stored preference. Afterwards,
                // getShouldShowShareWarning returns false and later shares skip the dialog.
                CoreButton(
                    onClick = {
                        onShare(
                            onAllowShare = onAllowShare,
                            isPresentedState = isPresentedState,
                            disableShareWarning = true
                        )
                    },
                    text = stringResource(id = R.string.wp_generic_file_share_warning_yes_dont_ask_again),
                    modifier = Modifier.padding(2.dp),
                    tone = ButtonTone.NEUTRAL,
                    priority = ButtonPriority.TERTIARY,
                    theme = themeOverride
                )
                // This shares once and keeps the warning for the next share.
                CoreButton(
                    onClick = {
                        onShare(
                            onAllowShare = onAllowShare,
                            isPresentedState = isPresentedState,
                            disableShareWarning = false
                        )
                    },
                    text = stringResource(id = R.string.wp_core_generic_yes),
                    modifier = Modifier.padding(2.dp),
                    tone = ButtonTone.NEUTRAL,
                    priority = ButtonPriority.TERTIARY,
                    theme = themeOverride,
                )
                // This declines the share and only clears the presented state. onAllowShare is
                // never called.
                CoreButton(
                    onClick = {
                        onDismiss(isPresentedState = isPresentedState)
                    },
                    text = stringResource(id = R.string.wp_core_generic_no),
                    modifier = Modifier.padding(2.dp),
                    tone = ButtonTone.NEGATIVE,
                    priority = ButtonPriority.TERTIARY,
                    theme = themeOverride,
                )
            }
        },
        text = {
            Text(text = stringResource(id = R.string.wp_generic_file_share_warning, getAppDisplayName()))
        }
    )
}

//region Helper Methods
private fun setPresented(
    isPresentedState: MutableState<Boolean>,
    isPresented: Boolean
) {
    isPresentedState.value = isPresented
}

private fun onDismiss(
    isPresentedState: MutableState<Boolean>
) {
    setPresented(isPresentedState, false)
}

/**
 * All share paths finish here, so the order of steps is the same for both "Yes" buttons.
 */
private fun onShare(
    onAllowShare: () -> Unit,
    isPresentedState: MutableState<Boolean>,
    disableShareWarning: Boolean
) {
    // The opt-out is stored before the state is cleared and the callback runs, so any share
    // started from onAllowShare already skips the warning. Without a ref API nothing is stored,
    // but the share still goes ahead.
    if (disableShareWarning) {
        getRefApi()?.disableShareWarning()
    }
    setPresented(isPresentedState, false)
    onAllowShare()
}

private fun getAppDisplayName(): String {
    // When the application API or its name is unavailable, this falls back to an empty string, so
    // the warning names no app rather than failing.
    return getApplicationApi()?.getAppDisplayName(getApplicationApi()?.getAppContext()) ?: ""
}

// Without a ref API the warning is shown.
private fun getShouldShowShareWarning(): Boolean {
    return getRefApi()?.shouldShowShareWarning() ?: true
}
//endregion

//region Preview
@Preview(fontScale = 2f)
@Composable
fun ShareWarningAlertPreview() {
    // The preview starts presented so that the dialog renders.
    val truePDF = remember { mutableStateOf(true) }
    ShareWarningAlert(
        isPresentedState = truePDF,
        themeOverride = null,
        onAllowShare = {}
    )
}
//endregion
