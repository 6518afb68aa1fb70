package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.locales.FormatterUtil;

import epic.mychart.android.library.R;

/**
 * Builds a dialog holding a time picker that snaps back into an optional same-day range.
 */
public class TimePickerDialogBuilder extends AlertDialog.Builder {

    /**
     * -1 means unset; a bound counts only when both its hour and minute are set.
     */
    private int minHour = -1;
    private int minMinute = -1;
    private int maxHour = -1;
    private int maxMinute = -1;
    private int initialHour = -1;
    private int initialMinute = -1;
    private TimePicker.OnTimeChangedListener onTimeChangedListener;
    /**
     * Setting the time one field at a time fires the change listener with mixed values, so range
     * checks are skipped then.
     */
    private boolean suppressCallbacks = false; // skips the range checks while the time is set programmatically

    public TimePickerDialogBuilder(Context context) {
        super(context);
    }

    public void setMinTime(int hour, int minute) {
        this.minHour = hour;
        this.minMinute = minute;
    }

    public void setMaxTime(int hour, int minute) {
        this.maxHour = hour;
        this.maxMinute = minute;
    }

    public void setInitialTime(int hour, int minute) {
        this.initialHour = hour;
        this.initialMinute = minute;
    }

    public void setOnTimeChangedListener(TimePicker.OnTimeChangedListener listener) {
        this.onTimeChangedListener = listener;
    }

    private void onTimeChanged(TimePicker timePicker, int hour, int minute) {
        // Times are compared as hour then minute, so 9:30 is below a 10:00 minimum and 10:15 above
        // a 10:00 maximum.
        if (!suppressCallbacks && hasMinTime() && (hour < minHour || (hour == minHour && minute < minMinute))) {
            // Reset to the min time if the chosen time is less than minimum
            resetToMin(timePicker);
            return;
        } else if (!suppressCallbacks && hasMaxTime() && (hour > maxHour || (hour == maxHour && minute > maxMinute))) {
            // Reset to the max time if the chosen time is more than maximum
            resetToMax(timePicker);
            return;
        }

        // Changes made while callbacks are suppressed still reach the listener.
        if (onTimeChangedListener != null) {
            onTimeChangedListener.onTimeChanged(timePicker, hour, minute);
        }
    }

    public boolean hasMinTime() {
        return minHour != -1 && minMinute != -1;
    }

    public boolean hasMaxTime() {
        return maxHour != -1 && maxMinute != -1;
    }

    /**
     * Sets the time for the time picker.
     * @param timePicker Timepicker to set the time for
     * @param hour Hour to set
     * @param minute Minute to set
     */
    public static void setTime(TimePicker timePicker, int hour, int minute) {
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
    }

    public void resetToMin(TimePicker timePicker) {
        if (hasMinTime()) {
            // The flag stops the reset from being checked again while hour and minute are set
            // separately.
            suppressCallbacks = true;
            setTime(timePicker, minHour, minMinute);
            suppressCallbacks = false;
        }
    }

    private void resetToMax(TimePicker timePicker) {
        if (hasMaxTime()) {
            suppressCallbacks = true;
            setTime(timePicker, maxHour, maxMinute);
            suppressCallbacks = false;
        }
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout frameView = new FrameLayout(getContext());
        View view = inflater.inflate(R.layout.wp_time_picker_dialog, frameView, false);
        dialog.setView(view);

        TimePicker picker = (TimePicker) view.findViewById(R.id.wp_timepickerdialog_timepicker);
        picker.setOnTimeChangedListener((displayedTimePicker, hour, minute) -> onTimeChanged(displayedTimePicker, hour, minute));
        // The initial time is set without range checks; if setInitialTime was never called the
        // picker keeps its default time.
        suppressCallbacks = true;
        if (initialHour != -1 && initialMinute != -1) {
            setTime(picker, initialHour, initialMinute);
        }
        // Arabic language and region always get the 24 hour view; otherwise the device setting
        // decides.
        picker.setIs24HourView(FormatterUtil.isArabicLangAndRegion() || DateFormat.is24HourFormat(getContext()));
        suppressCallbacks = false;
        return dialog;
    }
}
