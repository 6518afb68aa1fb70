/*
 * Renders a dialog body that lists phonebook entries from an InternalPhonebookPreference as
 * radio-button rows, with a Cancel link below them. Each entry is a Pair whose first is the
 * displayed text and whose second is the value compared and saved. Tapping a row or its radio
 * button saves that second through saveInternalPhonebook, puts the returned string into textState
 * and closes the dialog through dialogState. Cancel resets textState from getPhonebook instead.
 * Both states belong to the caller, which reads the outcome from them.
 */
package epic.mychart.android.library.preferences

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import epic.mychart.android.library.R

/**
 * Dialog content listing the phonebook choices as radio buttons, with a Cancel action.
 */
internal class PreferencesListContent(private val phonebookPreference: InternalPhonebookPreference, private val context: Context,
                                      private val textState: MutableState<String>, private val dialogState: MutableState<Boolean>,
                                      private val theme: IPETheme) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(Modifier.padding(16.dp)) {
            MyChartText(R.string.wp_preferences_phonebook_title, Modifier, FontRamp.H4)
            // The entries are fetched again on every recomposition; an empty list leaves only the
            // title and Cancel.
            for (pair in phonebookPreference.getPhonebookEntries()) {
                val modifier = Modifier.clickable { onItemClicked(phonebookPreference, context, pair, textState, dialogState) }
                Row(modifier, verticalAlignment = Alignment.CenterVertically) {
                    // A button is selected when its pair.second equals textState.value exactly.
                    // For example, with textState "B" and entries ("Alpha","A"), ("Beta","B"),
                    // only Beta is marked. Entries sharing the same second would all appear
                    // selected.
                    RadioButton(
                        selected = pair.second == textState.value,
                        onClick = { onRadioSelected(phonebookPreference, context, pair, textState, dialogState) },
                        colors = RadioButtonDefaults.colors(
                            selectedColor = Color(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)),
                            unselectedColor = Color.LightGray
                        )
                    )
                    MyChartText(pair.first, Modifier.fillMaxWidth(), FontRamp.Body)
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                MyChartText(R.string.wp_generic_cancel, Modifier.padding(16.dp, 8.dp, 16.dp, 8.dp).clickable { onCancelClicked(phonebookPreference, textState, dialogState) }, FontRamp.Link)
            }
        }
    }

    /**
     * Same body as onRadioSelected, so any change to what a selection saves must be made in both.
     */
    private fun onItemClicked(phonebookPreference: InternalPhonebookPreference, context: Context, item: Pair<String, String>,
                              textState: MutableState<String>, dialogState: MutableState<Boolean>) {
        // textState takes the string returned by saveInternalPhonebook, not necessarily
        // item.second.
        textState.value = phonebookPreference.saveInternalPhonebook(context, item.second)
        dialogState.value = false
    }

    /**
     * The radio button handles taps on itself instead of passing them to the row's clickable, so
     * it repeats the row's save-and-close here.
     */
    private fun onRadioSelected(phonebookPreference: InternalPhonebookPreference, context: Context, item: Pair<String, String>,
                                textState: MutableState<String>, dialogState: MutableState<Boolean>) {
        textState.value = phonebookPreference.saveInternalPhonebook(context, item.second)
        dialogState.value = false
    }

    // Restores the stored phonebook and closes the dialog.
    private fun onCancelClicked(phonebookPreference: InternalPhonebookPreference, textState: MutableState<String>, dialogState: MutableState<Boolean>) {
        // Nothing is saved on Cancel; textState is simply reset to the value getPhonebook returns.
        textState.value = phonebookPreference.getPhonebook()
        dialogState.value = false
    }
}
