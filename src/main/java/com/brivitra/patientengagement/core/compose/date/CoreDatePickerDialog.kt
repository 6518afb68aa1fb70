package com.brivitra.patientengagement.core.compose.date

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider

/**
 * Date selector dialog.
 * @param initialDateMillis time in ms to seed the date picker. If null, no date is preselected.
 * @param onDateSelected callback with date in ms when user presses "OK".
 * @param onDismiss callback when user presses "Cancel" or off the dialog.
 */
@Composable
fun CoreDatePickerDialog(
    initialDateMillis: Long? = null,
    onDateSelected: (Long?) -> Unit,
    onDismiss: () -> Unit
) {
    val theme = PEThemeProvider.getCurrentTheme()
    // rememberDatePickerState keeps the state across recompositions, so a later change to
    // initialDateMillis does not reset a date the user already picked.
    val datePickerState = rememberDatePickerState(
        initialSelectedDateMillis = initialDateMillis
    )
    // The OK handler calls onDateSelected before onDismiss, so the caller receives the date before
    // it hides the dialog. Cancel and taps outside call only onDismiss, so no date is reported.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onDateSelected(datePickerState.selectedDateMillis)
                onDismiss()
            }) {
                // selectedDateMillis can still be null when OK is pressed with nothing chosen, and
                // null is passed on as it is.
                Text(
                    text = stringResource(R.string.wp_generic_ok),
                    color = theme.getBrandedColor(IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR)
                )
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss
            ) {
                Text(
                    text = stringResource(R.string.wp_generic_cancel),
                    color = theme.getBrandedColor(IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR)
                )
            }
        }
    ) {
        DatePicker(
            state = datePickerState
        )
    }
}

@Preview
@Composable
private fun CoreDatePickerDialogPreview() {
    // A null initialDateMillis shows the picker with no day preselected.
    CoreDatePickerDialog(initialDateMillis = null, onDateSelected = {}, onDismiss = {})
}
