package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;

/**
 * Builds a dialog holding a date picker limited to an optional day range and starting at the
 * current date, which must be set before create.
 */
public class DatePickerDialogBuilder extends AlertDialog.Builder {
    private Calendar currentDate;
    private Calendar minDate;
    private Calendar maxDate;
    private DatePicker.OnDateChangedListener onDateChangedListener;

    public DatePickerDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Sets the date which is currently selected
     * @param calendar The Calendar instance to set
     */
    public void setCurrentDate(Calendar calendar) {
        currentDate = calendar;
    }

    /**
     * Sets the minimum date, keeping only the day, month, & year of the given date.
     *
     * @param calendar The minimum date, or null for none
     */

    public void setMinDate(Calendar calendar) {
        if (calendar != null) {
            // Only the calendar day is kept, so the minimum is midnight at the start of that day
            // in the given time zone.
            minDate = Calendar.getInstance(calendar.getTimeZone(), LocaleUtil.getAndroidFormatterLocale());
            minDate.clear();
            minDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        } else {
            minDate = null;
        }
    }

    public void setOnDateChangedListener(DatePicker.OnDateChangedListener listener) {
        onDateChangedListener = listener;
    }

    public boolean isOnOrAfterMin(Calendar date) {
        // A date equal to the minimum counts as allowed.
        return minDate == null || !minDate.after(date);
    }

    /**
     * Sets the maximum date to the last millisecond of the given day.
     *
     * @param calendar The maximum date, or null for none
     */
    public void setMaxDate(Calendar calendar) {
        if (calendar != null) {
            maxDate = Calendar.getInstance(calendar.getTimeZone(), LocaleUtil.getAndroidFormatterLocale());
            maxDate.clear();
            maxDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            // One day forward then one millisecond back gives the last instant of the day, so any
            // time on that day passes the maximum check.
            maxDate.add(Calendar.DATE, 1);
            maxDate.add(Calendar.MILLISECOND, -1);
        } else {
            maxDate = null;
        }
    }

    public boolean isOnOrBeforeMax(Calendar date) {
        return maxDate == null || !maxDate.before(date);
    }

    private void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar newDate = Calendar.getInstance(currentDate.getTimeZone(), LocaleUtil.getAndroidFormatterLocale());
        newDate.clear();
        newDate.set(year, month, dayOfMonth);

        // Out of range dates snap back to the nearest bound and the listener is not told about the
        // rejected date.
        if (!isOnOrAfterMin(newDate)) {
            // Reset to the min date if the chosen date is before it
            datePicker.updateDate(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DATE));
            return;
        } else if (!isOnOrBeforeMax(newDate)) {
            // Reset to the max date if the chosen date is after it
            datePicker.updateDate(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DATE));
            return;
        }

        if (onDateChangedListener != null) {
            onDateChangedListener.onDateChanged(datePicker, year, month, dayOfMonth);
        }
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout frameView = new FrameLayout(getContext());
        View view = inflater.inflate(R.layout.wp_date_picker_dialog, frameView, false);
        dialog.setView(view);

        DatePicker datePicker = view.findViewById(R.id.wp_datepickerdialog_datepicker);
        // The picker's own min and max limits are set too, and onDateChanged checks them again.
        datePicker.init(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE), (picker, year, month, dayOfMonth) -> onDateChanged(picker, year, month, dayOfMonth));
        if (minDate != null) {
            datePicker.setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.getTimeInMillis());
        }

        return dialog;
    }

}
