/*
 * Shows a themed Material 3 time-picker dialog that starts at the given hour and minute in 12-hour
 * mode. Confirming hands the live picker state to the caller and then closes the dialog, while
 * cancelling only closes it.
 */
package com.brivitra.patientengagement.core.compose.date

import androidx.annotation.IntRange
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider

@Composable
fun CoreTimePickerDialog(@IntRange(from = 0, to = 23) hour: Int = 0, @IntRange(from = 0, to = 59) minute: Int = 0, onTimeSelected: (time: TimePickerState) -> Unit, onDismiss: () -> Unit) {
    val theme = PEThemeProvider.currentTheme
    // The remembered state keeps its initial values only from the first composition, so later
    // changes to hour or minute do not reset the picker; hour 14 shows as 2 PM.
    val timePickerState = rememberTimePickerState(initialHour = hour, initialMinute = minute, is24Hour = false)

    // On confirm, onTimeSelected runs before onDismiss, so the caller reads the chosen time before
    // the dialog closes.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onTimeSelected(timePickerState); onDismiss() }) {
                Text(
                    stringResource(id = R.string.wp_generic_ok),
                    color = theme.getBrandedColor(IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR)
                )
            }
        },
        dismissButton = {
            TextButton(onClick = { onDismiss() }) {
                Text(
                    stringResource(id = R.string.wp_generic_cancel),
                    color = theme.getBrandedColor(IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR)
                )
            }
        },
        text = {
            TimePicker(state = timePickerState)
        }
    )
}

@Preview
@Composable
private fun CoreTimePickerDialogPreview() {
    // The defaults of 0 and 0 show as 12:00 AM.
    CoreTimePickerDialog(onTimeSelected = {}, onDismiss = {})
}
