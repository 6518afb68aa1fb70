package epic.mychart.android.library.accountsettings.accountsettings.passcode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import epic.mychart.android.library.R

/**
 * Provides the button-style UI for the passcode entry form
 * @param onTurnOffAction The callback to execute on click
 * @param changeState The flag state that determines whether to change or set the passcode
 */
internal class ChangePasscodeButtonsContent(
    private val onTurnOffAction: () -> Unit,
    private val changeState: MutableState<Boolean>,
) : @Composable () -> Unit {
    /**
     * Both labels are resolved from the current context on each composition, while the click
     * handlers are remembered across recompositions.
     */
    @Composable
    override fun invoke() {
        val changeLabel = LocalContext.current.getString(R.string.wp_account_settings_change_passcode_button)
        // Change only sets the flag to true and never resets it, so the form stays in new-passcode
        // mode afterwards.
        val changePasscodeButton = ButtonDetail(
            changeLabel,
            /* Upon tapping the change button, the fragment will expect the user to enter the new passcode, so it needs the newPasscode
             * flag to be 'true'.
             */
            remember {
                { PasscodeCapturedWorkflowFragment.setFlagValueFromState(changeState, true) }
            },
            buttonTone = ButtonTone.NEUTRAL, buttonDisabled = null
        )
        val turnOffLabel = LocalContext.current.getString(R.string.wp_account_settings_turn_off_passcode_button)
        // Keyed on onTurnOffAction, so a different callback instance replaces the remembered
        // handler.
        val turnOffPasscodeButton = ButtonDetail(
            turnOffLabel,
            remember(onTurnOffAction) { { onTurnOffAction() } }, buttonPriority = ButtonPriority.SECONDARY, buttonTone = ButtonTone.NEGATIVE, buttonDisabled = null
        )

        // List order sets display order, with change first and turn-off second.
        BasicButtonView(listOf(changePasscodeButton, turnOffPasscodeButton)
        )
    }
}
