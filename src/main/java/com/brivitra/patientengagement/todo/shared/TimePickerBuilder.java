package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.todo.R;

/**
 * Builder Time for constructing a customized TimePickerDialog.
 *
 */
public class TimePickerBuilder extends AlertDialog.Builder {
    /**
     * -1 marks a value as unset. hasMinTime and hasMaxTime count a bound only when both its hour
     * and minute are set.
     */
    private int minHour = -1,
            minMinute = -1,
            maxHour = -1,
            maxMinute = -1,
            selectedHour = -1,
            selectedMinute = -1;
    /**
     * This flag is true while this class moves the picker itself. clampAndNotify then skips
     * clamping, so a reset does not trigger another reset.
     */
    private boolean settingDateProgrammatically = false;
    private TimePicker.OnTimeChangedListener changedListener;

    /**
     * Sets the maximum time that the user can select for this alert dialog.
     *
     * @param hour   The maximum hour for this alert dialog.
     * @param minute The maximum minute for this alert dialog.
     */
    public void setMaxTime(int hour, int minute) {
        maxHour = hour;
        maxMinute = minute;
    }

    /**
     * Sets the initially selected time for this alert dialog.
     *
     * @param hour   The initially selected hour for this alert dialog.
     * @param minute The initially selected minute for this alert dialog.
     */
    public void setSelectedTime(int hour, int minute) {
        selectedHour = hour;
        selectedMinute = minute;
    }

    /**
     * Sets the currently selected time on the given time picker to the minimum time for this builder.
     * If we have no minimum time, then nothing is executed.
     *
     * @param timePicker The picker to adjust the time on.
     */
    public void resetToMinTime(TimePicker timePicker) {
        if (hasMinTime()) {
            // setPickerTime fires the picker's change callback. The flag stops that callback from
            // clamping again, but it still forwards the minimum time to changedListener.
            settingDateProgrammatically = true;
            setPickerTime(timePicker, minHour, minMinute);
            settingDateProgrammatically = false;
        }
    }

    /**
     * Registers an OnTimeChangedListener for callback when the user selects the hour and minute.
     *
     * @param listener The OnTimeChangedListener to set for our date pickers.
     */
    public void setOnTimeChangedListener(TimePicker.OnTimeChangedListener listener) {
        changedListener = listener;
    }

    /**
     * Utility method to ensure that the selection hours and minutes is within our minimum and maximum values and
     * then alerts our attached listener (if we have one) that a date change event has occurred.
     *
     * @param timePicker The current selected time picker.
     * @param hour       The selected hour.
     * @param minute     The selected minute.
     */
    private void clampAndNotify(TimePicker timePicker, int hour, int minute) {
        // if our minimum is set, then ensure the selected time is >= the minimum time.
        if (!settingDateProgrammatically && hasMinTime() &&
                (hour < minHour || (hour == minHour && minute < minMinute))) {
            // An out-of-range time is not forwarded. The reset raises a new change callback that
            // carries the clamped time. For example, with a minimum of 9:30, picking 9:15 moves
            // the picker to 9:30, and the listener receives 9:30.
            resetToMinTime(timePicker);
            return;
        }

        // if our maximum is set, then ensure the selected time is <= the maximum time.
        if (!settingDateProgrammatically && hasMaxTime() &&
                (hour > maxHour || (hour == maxHour && minute > maxMinute))) {
            // Same as the minimum case. With a maximum of 17:00, picking 17:10 snaps back to
            // 17:00, and only 17:00 is reported.
            resetToMaxTime(timePicker);
            return;
        }

        // finally, if we have listener, then let it know that we're now valid and good to go.
        if (changedListener != null) {
            changedListener.onTimeChanged(timePicker, hour, minute);
        }
    }

    /**
     * @return True if we have a minimum requirement for this builder, false otherwise.
     */
    public boolean hasMinTime() {
        return minHour != -1 && minMinute != -1;
    }

    /**
     * Sets the given time picker to the given endHour and endMinute values.
     *
     * @param timePicker The picker to adjust the time on.
     * @param endHour    The endHour that will be set on the time picker
     * @param endMinute  The minute that will be set on the time picker
     */
    public static void setPickerTime(TimePicker timePicker, int endHour, int endMinute) {
        // The hour is 0–23 whether the picker shows 12-hour or 24-hour time.
        timePicker.setHour(endHour);
        timePicker.setMinute(endMinute);
    }

    /**
     * Sets the currently selected time on the given time picker to the maximum time for this builder.
     * If we have no maximum time, then nothing is executed.
     */
    private void resetToMaxTime(TimePicker timePicker) {
        if (hasMaxTime()) {
            settingDateProgrammatically = true;
            setPickerTime(timePicker, maxHour, maxMinute);
            settingDateProgrammatically = false;
        }
    }

    /**
     * @return True if we have a maximum requirement for this builder, false otherwise.
     */
    public boolean hasMaxTime() {
        return maxHour != -1 && maxMinute != -1;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    //      >>> BASE CLASS BUILD OVERRIDES
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new TimePickerBuilder with the given context.
     *
     * @param context The current application context for this builder.
     */
    public TimePickerBuilder(Context context) {
        super(context);
    }

    /**
     * Sets the minimum time that the user can select for this alert dialog.
     *
     * @param minHour   The minimum hour for this alert dialog.
     * @param minMinute The minimum minutes for the specified minimum hour for this alert dialog.
     */
    public void setMinTime(int minHour, int minMinute) {
        this.minHour = minHour;
        this.minMinute = minMinute;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout dialogLayout = new FrameLayout(getContext());
        View view = inflater.inflate(R.layout.wp_time_picker_dialog, dialogLayout, false);
        dialog.setView(view);

        final TimePicker timePicker =
                view.findViewById(R.id.wp_timepickerdialog_timepicker);
        // The callback is attached before the initial time is set. Because the flag is up, the
        // initial time is never clamped, even if it lies outside the bounds.
        timePicker.setOnTimeChangedListener((timePicker1, hour, minute) -> clampAndNotify(timePicker1, hour, minute));
        settingDateProgrammatically = true;
        if (selectedHour != -1 && selectedMinute != -1) {
            setPickerTime(timePicker, selectedHour, selectedMinute);
        }
        // Arabic numerals require the 24 hour view
        timePicker.setIs24HourView(FormatterUtil.isArabicLangAndRegion() ||
                DateFormat.is24HourFormat(getContext()));
        settingDateProgrammatically = false;


        return dialog;
    }

}
