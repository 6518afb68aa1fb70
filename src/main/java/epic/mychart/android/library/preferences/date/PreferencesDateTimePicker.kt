/*
 * Shows a date preference as two read-only text fields (date and time in the device's zone), a
 * clear button, and date and time picker dialogs that open on demand. The value comes from the
 * preference's supplier and is kept in remembered state keyed on that result. Each picker's choice
 * is merged with the other part of the current value and passed to the preference's setter as a
 * UTC ZonedDateTime. Small private helpers read and write the remembered flags and value, and
 * clearing sets both the preference and the local state to null.
 */
package epic.mychart.android.library.preferences.date

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.compose.date.CoreDatePickerDialog
import com.brivitra.patientengagement.core.compose.date.CoreTimePickerDialog
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.utilities.DateUtil

import epic.mychart.android.library.R
import epic.mychart.android.library.preferences.MyChartPreferencesItemDetailsView

import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.Date

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MyChartPreferencesDateTimePicker(item: DatePreference) {
    // Both flags are remembered, so an open dialog stays open across recompositions until it is
    // dismissed or toggled again.
    val isDatePickerOpen = remember { mutableStateOf(false) }
    val isTimePickerOpen = remember { mutableStateOf(false) }
    val dateTime = item.getDateSupplier()()

    // Keyed on the supplier's current result, so a new value reported by the preference rebuilds
    // this state, while a local change such as clearing survives recomposition as long as the
    // supplier's result is unchanged.
    val dateTimeValue = remember(dateTime) { mutableStateOf(item.getDateSupplier()()) }
    // Despite its name, this holds the value moved to the device's zone, so the hour and minute
    // read from it later are local wall-clock values; it is null when nothing is set.
    val zonedDateTimeUtc =
        getDateTimeValue(dateTimeValue)?.withZoneSameInstant(ZoneId.systemDefault())
    val date = zonedDateTimeUtc?.toInstant()?.let { Date.from(it) }
    // Falls back to an empty string, so both fields are blank when no value is set.
    val dateString = date?.let {
        DateUtil.getDateString(
            it,
            DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR,
        )
    } ?: ""
    val timeString = date?.let {
        DateUtil.getDateString(
            it,
            DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES,
        )
    } ?: ""

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            MyChartPreferencesItemDetailsView(item)

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Read-only, so typing changes nothing; the trailing icon flips the date dialog's
                // open flag.
                OutlinedTextField(
                    value = dateString,
                    onValueChange = { onDateTextChanged(it) },
                    modifier = Modifier
                        .padding(start = 8.dp, top = 0.dp, end = 4.dp, bottom = 0.dp)
                        .weight(.5f),
                    readOnly = true,
                    trailingIcon = {
                        IconButton(
                            onClick = {
                                setDatePickerOpen(
                                    isDatePickerOpen,
                                    !isDatePickerOpen(isDatePickerOpen),
                                )
                            },
                            content = {
                                Icon(Icons.Default.DateRange, stringResource(R.string.wp_date_picker_accessibility_description))
                            },
                        )
                    },
                )

                OutlinedTextField(
                    value = timeString,
                    onValueChange = { onTimeTextChanged(it) },
                    modifier = Modifier
                        .padding(start = 4.dp, top = 0.dp, end = 8.dp, bottom = 0.dp)
                        .weight(.5f),
                    readOnly = true,
                    trailingIcon = {
                        IconButton(
                            onClick = {
                                setTimePickerOpen(
                                    isTimePickerOpen,
                                    !isTimePickerOpen(isTimePickerOpen),
                                )
                            },
                            content = {
                                Icon(Icons.Default.AccessTime, stringResource(R.string.wp_time_picker_accessibility_description))
                            },
                        )
                    },
                )

                // Resets the preference and the local state together, so both fields empty at once
                // instead of waiting for the supplier to report null.
                CoreButton(
                    onClick = { clearSelection(item, dateTimeValue) },
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(end = 8.dp),
                    text = stringResource(R.string.wp_generic_clear),
                    tone = ButtonTone.NEGATIVE,
                )
            }
        }

        // Because the local day is taken before converting, a value of 23:30 local in a zone at
        // UTC-5 (04:30 UTC the next day) still preselects the local day.
        if (isDatePickerOpen(isDatePickerOpen)) {
            // Passed as epoch millis of the local day at midnight UTC; null lets the dialog open
            // without a preselected day.
            val dateTimeInMillis =
                getDateTimeValue(dateTimeValue)?.withZoneSameInstant(ZoneId.systemDefault())
                    ?.toLocalDate()?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli()

            // The captured local value supplies the time of day that onDatePicked keeps on the
            // newly chosen day.
            CoreDatePickerDialog(
                initialDateMillis = dateTimeInMillis,
                onDateSelected = { selectedDateMillis ->
                    onDatePicked(
                        item,
                        zonedDateTimeUtc,
                        selectedDateMillis,
                    )
                },
                onDismiss = { dismissDatePicker(isDatePickerOpen) },
            )
        }

        if (isTimePickerOpen(isTimePickerOpen)) {
            // With no value set, the time dialog starts at 00:00.
            val hour = zonedDateTimeUtc?.hour ?: 0
            val minute = zonedDateTimeUtc?.minute ?: 0

            CoreTimePickerDialog(
                hour = hour,
                minute = minute,
                onTimeSelected = { time -> onTimePicked(zonedDateTimeUtc, item, time) },
                onDismiss = { dismissTimePicker(isTimePickerOpen) },
            )
        }
    }
}

/**
 * These helpers only read or write the given MutableState; a write recomposes whatever read that
 * state during composition.
 */
private fun getDateTimeValue(dateTimeValue: MutableState<ZonedDateTime?>): ZonedDateTime? {
    return dateTimeValue.value
}

private fun setDateTimeValue(
    dateTimeValue: MutableState<ZonedDateTime?>,
    zonedDateTime: ZonedDateTime?,
) {
    dateTimeValue.value = zonedDateTime
}

private fun isDatePickerOpen(isDatePickerOpen: MutableState<Boolean>): Boolean {
    return isDatePickerOpen.value
}

private fun setDatePickerOpen(
    isDatePickerOpen: MutableState<Boolean>,
    isOpen: Boolean,
) {
    isDatePickerOpen.value = isOpen
}

private fun isTimePickerOpen(isTimePickerOpen: MutableState<Boolean>): Boolean {
    return isTimePickerOpen.value
}

private fun setTimePickerOpen(
    isTimePickerOpen: MutableState<Boolean>,
    isOpen: Boolean,
) {
    isTimePickerOpen.value = isOpen
}

private fun onDateTextChanged(text: String) {
    // Required by the text field; the date is chosen through the picker dialog.
}

private fun onTimeTextChanged(text: String) {
    // Required by the text field; the time is chosen through the picker dialog.
}

/**
 * The setter is told first, then the local state is cleared so the fields update immediately.
 */
private fun clearSelection(
    item: DatePreference,
    dateTimeValue: MutableState<ZonedDateTime?>,
) {
    item.getOnSetDate()(null)
    setDateTimeValue(dateTimeValue, null)
}

/**
 * Applies the chosen day to the current local time of day, or to local midnight when no value
 * exists, and returns the result in UTC through the preference's setter.
 */
private fun onDatePicked(
    item: DatePreference,
    dateTime: ZonedDateTime?,
    selectedDateMillis: Long?,
) {
    // A null selection clears the preference but leaves the local state and the dialog flag as
    // they are.
    if (selectedDateMillis == null) {
        item.getOnSetDate()(null)
        return
    }

    val date = Instant.ofEpochMilli(selectedDateMillis)

    // The picker's millis mark midnight UTC of the chosen day; withZoneSameLocal turns this into
    // midnight of that same day in the device's zone. For example, in a zone at UTC-5 with an
    // existing time of 14:30, the result is 14:30 local on the chosen day, which is 19:30 UTC.
    val updatedDateTime = ZonedDateTime
        .ofInstant(date, ZoneOffset.UTC)
        .withZoneSameLocal(ZoneId.systemDefault())
        .withHour(dateTime?.hour ?: 0)
        .withMinute(dateTime?.minute ?: 0)
        .withZoneSameInstant(ZoneOffset.UTC)
    item.getOnSetDate()(updatedDateTime)
}

@OptIn(ExperimentalMaterial3Api::class)
private fun onTimePicked(
    dateTime: ZonedDateTime?,
    item: DatePreference,
    time: TimePickerState,
) {
    // With no existing value, the picked time is applied to the current day in the device's zone.
    // Only the hour and minute are replaced, so the seconds and nanoseconds come from this base
    // value.
    val dt = dateTime ?: ZonedDateTime.now(ZoneId.systemDefault())
    // For example, in a zone at UTC+2, picking 09:15 hands 07:15 UTC to the setter on the same
    // base day.
    val updatedDateTime = dt
        .withHour(time.hour)
        .withMinute(time.minute)
        .withZoneSameInstant(ZoneOffset.UTC)
    item.getOnSetDate()(updatedDateTime)
}

/**
 * Only closes the dialog and leaves the selected value unchanged; this is passed as the dialog's
 * onDismiss.
 */
private fun dismissDatePicker(isDatePickerOpen: MutableState<Boolean>) {
    isDatePickerOpen.value = false
}

/**
 * Same as dismissDatePicker, but for the time dialog's open flag.
 */
private fun dismissTimePicker(isTimePickerOpen: MutableState<Boolean>) {
    isTimePickerOpen.value = false
}
