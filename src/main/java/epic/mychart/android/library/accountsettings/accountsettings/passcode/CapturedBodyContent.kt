package epic.mychart.android.library.accountsettings.accountsettings.passcode

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.MyChartSecureTextField
import com.brivitra.patientengagement.core.compose.Validator
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import epic.mychart.android.library.R

/**
 * Provides the composable header description and body for the passcode entry form. It also provides the passcode
 * entry field.
 */
internal class CapturedBodyContent(private val isNewPasscode: MutableState<Boolean>,
                          private val onSubmit: () -> Unit,
                          private val textState: MutableState<String>,
                          private val isLengthInvalid: MutableState<Boolean>) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Title depends on the new-passcode flag, so the header switches once the change button
        // sets that flag.
        val title = if (PasscodeCapturedWorkflowFragment.getFlagValue(isNewPasscode))
            LocalContext.current.getString(R.string.wp_account_settings_new_passcode_title)
        else
            LocalContext.current.getString(R.string.wp_account_settings_setup_passcode)
        val description = LocalContext.current.getString(R.string.wp_account_settings_setup_passcode_description)
        BasicBodyView(title, description) {
            // The field where the user will enter the passcode
            Box(modifier = Modifier.padding(top = 16.dp),
                contentAlignment = Alignment.TopStart) {
                // Reads through the fragment helper so the field shows the same value that
                // validation and submit later read.
                val value = PasscodeCapturedWorkflowFragment.getTextValue(textState)

                // The remembered change handler has no keys and keeps its first captured states,
                // which is valid because this instance holds fixed state references.
                MyChartSecureTextField(
                    labelResId = R.string.wp_account_settings_setup_passcode_hint,
                    onTextChangedCallback = remember {
                        { newValue: String -> updatePasscode(isLengthInvalid, textState, newValue) }
                    },
                    startingValue = value,
                    inputType = 2,
                    validator = Validator.Passcode,
                    onAction = remember(onSubmit) { { validateAndSubmit(onSubmit, textState) }}
                )
            }
        }
    }
}

/**
 * Runs the passcode validator on the current value of the field. If the value is valid, it will run an action.
 * @param onSubmit The action to run if the text input field is valid
 */
private fun validateAndSubmit(onSubmit: () -> Unit, textState: MutableState<String>) {
    // A null validator makes the comparison false, so submit never runs without a validator.
    val validator = Validator.Passcode.getValidator()
    // Only an exact true result submits; invalid text on Done is silently ignored.
    if (validator?.validateText(PasscodeCapturedWorkflowFragment.getTextValue(textState)) == true) {
        onSubmit()
    }
}

/**
 * Sets the passcode to the given value and updates the isLengthInvalid flag from its length
 * @param value The passcode to be set
 */
private fun updatePasscode(isLengthInvalid: MutableState<Boolean>,
                           textState: MutableState<String>,
                           value: String) {
    // The text must be stored before the length check, because the check reads the stored state
    // rather than the argument.
    PasscodeCapturedWorkflowFragment.setTextValue(textState, value)
    // The invalid flag is set whenever the stored length is not exactly 4: "12" or "" gives true
    // and "1234" gives false.
    isLengthInvalid.value = PasscodeCapturedWorkflowFragment.getTextValue(textState).length != 4
}
