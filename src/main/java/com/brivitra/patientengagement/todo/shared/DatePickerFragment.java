package com.brivitra.patientengagement.todo.shared;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Custom version of the DatePickerDialog.
 *
 */
public class DatePickerFragment extends DialogFragment implements DatePicker.OnDateChangedListener, DialogInterface.OnClickListener {
    /**
     * Callback interface to listen for the events from this DatePickerFragment.
     *
     */
    public interface DatePickerListener {
        /**
         * Callback that is invoked when the date confirmation button or the leave-unspecified button is pressed.
         *
         * @param fragment     The fragment holding the DatePicker dialog.
         * @param selectedYear The new year selected by the user.
         * @param selectedMont The new month selected by the user (This is a zero-indexed month i.e. January is 0).
         * @param selectedDay  The new day selected by the user.
         *
         * @return Whether the date was handled.
         */
        boolean onDateSelected(DatePickerFragment fragment, int selectedYear, int selectedMont, int selectedDay);

        /**
         * Callback that is invoked if any date selection activity on this fragment has been canceled.
         *
         */
        void onCancel();
    }


    /**
     * Sets the bounds in onCreateDialog. Past caps the picker at now, Future starts it at now, and
     * All sets neither bound.
     */
    public enum DatePickerAllowedType {
        All,
        Past,
        Future
    }

    /**
     * Sets what onDismiss reports. LeaveUnspecified sends -1 for year, month and day through
     * onDateSelected, Cancel calls onCancel, and Select sends nothing more.
     */
    public enum DatePickerDismissAction {
        Select,
        LeaveUnspecified,
        Cancel
    }

    /**
     * Bundle keys for the saved state. Each value written in onSaveInstanceState must be read back
     * under the same key in onCreate.
     */
    private static final String defaultYearKey =
            "epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultYear";
    private static final String defaultMonthKey =
            "epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultMonth";
    private static final String defaultDayKey =
            "epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultDay";
    private static final String allowedDateTypeKey =
            "epic.mychart.android.library.fragments.WPDatePickerFragment#_allowedDateType";
    private static final String timeZoneKey =
            "epic.mychart.android.library.fragments.WPDatePickerFragment#_tz";
    private static final String titleKey =
            "epic.mychart.android.library.fragments.WPDatePickerFragment#_title";
    private static final String messageKey =
            "epic.mychart.android.library.fragments.WPDatePickerFragment#_message";
    private static final String acceptButtonKey =
            "epic.mychart.android.library.fragments.WPDatePickerFragment#_acceptButton";
    private static final String rejectButtonKey =
            "epic.mychart.android.library.fragments.WPDatePickerFragment#_rejectButton";
    private static final String selectedYearKey =
            "epic.mychart.android.library.fragments.WPDatePickerFragment#_selectedYear";
    private static final String selectedMonthKey =
            "epic.mychart.android.library.fragments.WPDatePickerFragment#_selectedMonth";
    private static final String selectedDayKey =
            "epic.mychart.android.library.fragments.WPDatePickerFragment#_selectedDay";

    // by default, the dismiss action will treat the dismissal as a Cancel
    private DatePickerDismissAction dismissAction = DatePickerDismissAction.Cancel;
    /**
     * Months are zero-based here, as Calendar uses them.
     */
    private int defaultYear;
    private int defaultMonth;
    private int defaultDay;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private TimeZone timeZone;
    private DatePickerAllowedType allowedDateType;
    private CharSequence title;
    private CharSequence message;
    private CharSequence acceptText;
    private CharSequence rejectText;
    private DatePickerListener listener;

    /**
     * Constructs a DatePickerFragment with the given default values for the calendar element.
     *
     * @param defaultYear  The default selected year of the DatePicker. If this is negative, then the current year in
     *                     the specified time zone will be used instead.
     * @param defaultMonth The default selected month of the DatePicker (This is a zero-indexed month i.e. January is
     *                     0). If this is negative, then the current month in the specified time zone will be used
     *                     instead.
     * @param defaultDay   The default selected day of the DatePicker. If this is negative, then the current day in the
     *                     specified time zone will be used instead.
     * @param allowedType  The selection setting which determines which dates are allowed to be selected.
     * @param timeZone     The time zone to use. If this is null, the default time zone is used.
     */
    public DatePickerFragment(int defaultYear, int defaultMonth, int defaultDay,
                               DatePickerAllowedType allowedType, TimeZone timeZone) {
        this.allowedDateType = allowedType;
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        this.timeZone = timeZone;
        // Each negative part is replaced on its own. For example, (2020, -1, 5) keeps year 2020
        // and day 5 and takes only the month from today in the chosen time zone.
        if (defaultYear < 0 || defaultMonth < 0 || defaultDay < 0) {
            //We're going to want to use the current values
            Calendar calendar = Calendar.getInstance(timeZone, LocaleUtil.getFormatterLocale());
            this.defaultYear = (defaultYear < 0) ? calendar.get(Calendar.YEAR) : defaultYear;
            this.defaultMonth = (defaultMonth < 0) ? calendar.get(Calendar.MONTH) : defaultMonth;
            this.defaultDay = (defaultDay < 0) ? calendar.get(Calendar.DAY_OF_MONTH) : defaultDay;
        } else {
            this.defaultYear = defaultYear;
            this.defaultMonth = defaultMonth;
            this.defaultDay = defaultDay;
        }
    }

    /*
     * Empty constructor
     */
    public DatePickerFragment() {
        // All three parts are negative, so the picker starts on today in the default time zone
        // with no bounds.
        this(-1, -1, -1, DatePickerAllowedType.All, null);
    }

    /**
     * Sets the text to be displayed on the cancel button of the dialog.
     *
     * @param rejectText The cancel button text.
     */
    public void setRejectText(CharSequence rejectText) {
        this.rejectText = rejectText;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the target fragment, not the host activity. A target that lacks
        // the interface makes attach fail with ClassCastException.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof DatePickerListener) {
            listener = (DatePickerListener) targetFragment;
            return;
        }
        // the target fragment must implement the listener interface
        throw new ClassCastException(context.toString() + " must implement " + DatePickerListener.class.getName());
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int buttonIndex) {
        switch (buttonIndex) {
            case DialogInterface.BUTTON_POSITIVE:
                // user accepted selected date -- alert the listener if we have one.
                if (listener != null) {
                    if (!listener.onDateSelected(this, selectedYear, selectedMonth, selectedDay)) {
                        return;
                    }
                }
                dismissAction = DatePickerDismissAction.Select;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // user should leave the date unspecified -- alert the listener if we hae one.
                if (listener != null) {
                    // The negative button means "leave unspecified". All three values are -1 so
                    // the listener can tell this apart from a real date.
                    listener.onDateSelected(this, -1, -1, -1);
                }
                dismissAction = DatePickerDismissAction.Select;
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh instance keeps the values the constructor set. Only a recreated instance reads
        // the bundle.
        if (savedInstanceState == null) {
            return;
        }

        // restore all the saved instance state
        defaultYear = savedInstanceState.getInt(defaultYearKey);
        defaultMonth = savedInstanceState.getInt(defaultMonthKey);
        defaultDay = savedInstanceState.getInt(defaultDayKey);
        // valueOf throws if the stored name is missing or unknown, so saved names must match the
        // enum constants.
        allowedDateType = DatePickerAllowedType.valueOf(savedInstanceState.getString(allowedDateTypeKey));
        timeZone = TimeZone.getTimeZone(savedInstanceState.getString(timeZoneKey));

        message = savedInstanceState.getCharSequence(messageKey);
        title = savedInstanceState.getCharSequence(titleKey);

        acceptText = savedInstanceState.getCharSequence(acceptButtonKey);
        rejectText = savedInstanceState.getCharSequence(rejectButtonKey);

        selectedYear = savedInstanceState.getInt(selectedYearKey);
        selectedMonth = savedInstanceState.getInt(selectedMonthKey);
        selectedDay = savedInstanceState.getInt(selectedDayKey);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerBuilder builder = new DatePickerBuilder(this.getActivity());

        // set the initial date shown by the picker
        Calendar defaultDate = Calendar.getInstance(timeZone, LocaleUtil.getFormatterLocale());
        // clear() drops the time of day that getInstance filled in, so the initial date is
        // midnight of the chosen day.
        defaultDate.clear();
        // The month is zero-based: (2024, 0, 31) is January 31.
        defaultDate.set(defaultYear, defaultMonth, defaultDay);
        builder.setInitialDate(defaultDate);

        // set the initial selected values
        selectedYear = defaultYear;
        selectedMonth = defaultMonth;
        selectedDay = defaultDay;

        if (!StringUtils.isNullOrWhiteSpace(message)) {
            builder.setMessage(message);
        }

        CharSequence cancelText = rejectText;
        CharSequence doneText = acceptText;
        // Button text that is null or only whitespace falls back to the resource strings.
        if (StringUtils.isNullOrWhiteSpace(cancelText)) {
            cancelText = getString(R.string.wp_datetimepicker_buttonLeaveUnspecified);
        }
        if (StringUtils.isNullOrWhiteSpace(doneText)) {
            doneText = getString(R.string.wp_generic_done);
        }
        builder.setNegativeButton(cancelText, this);
        builder.setPositiveButton(doneText, this);
        if (!StringUtils.isNullOrWhiteSpace(title)) {
            builder.setTitle(title);
        }

        //set our listener
        builder.setOnDismissListener(this);
        builder.setOnDateChangedListener(this);

        //set the minimum and maximum allowed dates
        Calendar now = Calendar.getInstance(timeZone, (LocaleUtil.getFormatterLocale()));
        switch (allowedDateType) {
            case Past:
                //only allow dates in the past
                builder.setMaxDate(now);
                break;
            case Future:
                //only allow dates in the future
                builder.setMinDate(now);
                break;
            case All:
            default:
                //allow all dates
        }

        //create and return this dialog.
        return builder.create();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // update our selected date values
        selectedYear = year;
        selectedMonth = monthOfYear;
        selectedDay = dayOfMonth;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            if (dismissAction == DatePickerDismissAction.LeaveUnspecified) {
                listener.onDateSelected(this, -1, -1, -1);
            } else if (dismissAction == DatePickerDismissAction.Cancel) {
                listener.onCancel();
            }
            // The listener is cleared after one notification, so a repeated dismiss does not call
            // it again.
            listener = null;
        }
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(defaultYearKey, defaultYear);
        outState.putInt(defaultMonthKey, defaultMonth);
        outState.putInt(defaultDayKey, defaultDay);
        // The zone is saved by ID and restored with TimeZone.getTimeZone, which returns GMT for an
        // ID it does not recognise.
        outState.putString(timeZoneKey, timeZone.getID());

        outState.putCharSequence(messageKey, message);
        outState.putString(allowedDateTypeKey, allowedDateType.name());

        outState.putCharSequence(titleKey, title);
        outState.putCharSequence(acceptButtonKey, acceptText);
        outState.putCharSequence(rejectButtonKey, rejectText);

        // save the current selected values in the state
        outState.putInt(selectedYearKey, selectedYear);
        outState.putInt(selectedMonthKey, selectedMonth);
        outState.putInt(selectedDayKey, selectedDay);
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
