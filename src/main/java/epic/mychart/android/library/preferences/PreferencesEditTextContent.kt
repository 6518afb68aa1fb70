/*
 * Renders a dialog body that edits a text preference through two states the caller owns: a
 * MutableState<String> holding the text and a MutableState<Boolean> that this code sets to false
 * to close the dialog. The class is itself a composable lambda, so the caller invokes it inside a
 * dialog. Each keystroke writes straight into textState. Cancel overwrites textState from the
 * preference, and OK passes textState to the preference and keeps what comes back.
 */
package epic.mychart.android.library.preferences

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextField
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import epic.mychart.android.library.R

/**
 * Dialog content for editing a text preference: a text field followed by Cancel and OK actions.
 */
internal class PreferencesEditTextContent(private val preference: EditablePreference, private val textState: MutableState<String>,
                                          private val context: Context, private val dialogState: MutableState<Boolean>) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(Modifier.padding(16.dp)) {
            // Reading textState.value during composition makes this content recompose whenever
            // typing or either button changes the state.
            val editText = textState.value
            val modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 8.dp)
            MyChartTextField(
                modifier,
                preference.titleResId,
                onTextChangedCallback = { str -> updateText(textState, str) },
                startingValue = editText,
                singleLine = true
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                MyChartText(R.string.wp_generic_cancel, Modifier.padding(16.dp, 8.dp, 16.dp, 8.dp).clickable { onCancelClicked(preference, textState, dialogState) }, FontRamp.Link)
                MyChartText(R.string.wp_generic_ok, Modifier.padding(16.dp, 8.dp, 16.dp, 8.dp).clickable { onOkClicked(preference, context, textState, dialogState) }, FontRamp.Link)
            }
        }
    }

    /**
     * Pending edits live only in the shared textState until OK or Cancel, so Cancel has to
     * overwrite them or the discarded text would stay visible to the caller.
     */
    private fun updateText(textState: MutableState<String>, reference: String) {
        textState.value = reference
    }

    // Restores the stored value and closes the dialog.
    private fun onCancelClicked(preference: EditablePreference, textState: MutableState<String>, dialogState: MutableState<Boolean>) {
        textState.value = preference.getPreferenceValue()
        dialogState.value = false
    }

    // Saves the entered text, shows the resulting value and closes the dialog.
    private fun onOkClicked(preference: EditablePreference, context: Context, textState: MutableState<String>, dialogState: MutableState<Boolean>) {
        // textState receives the string returned by updatePreferenceValue, so if that string
        // differs from what was typed, the returned one is what remains shown.
        textState.value = preference.updatePreferenceValue(context, textState.value)
        // The text is updated before the dialog closes, so the caller sees the final value when
        // dialogState turns false.
        dialogState.value = false
    }
}
