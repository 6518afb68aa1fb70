package com.brivitra.patientengagement.todo.shared;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A custom TimePicker DialogFragment that limits the selectable times to the allowed time type.
 */
public class TimePickerFragment extends DialogFragment implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {
    /**
     * selectedHour and selectedMinute stay -1 until onCreateDialog copies the defaults into them.
     */
    private int defaultHour, defaultMinute, selectedHour = -1, selectedMinute = -1;
    private TimeZone timeZone;
    private TimePickerAllowedType allowedTimeType;
    private CharSequence title, message, rejectText, acceptText;
    private TimePickerListener listener;
    private boolean accepted;

    /**
     * Constructor
     */
    public TimePickerFragment() {
    }

    /**
     * Creates a new instance of the TimePickerFragment with the allowed time type and time zone specified.
     *
     * @param defaultHour  The default selected hour of the TimePicker. If this is negative, then the current hour in the
     *                     specified time zone will be used instead.
     * @param defaultMinute The default selected minute of the TimePicker. If this is negative, then the current minute
     *                       in the specified time zone will be used instead.
     * @param allowedTimeType The selection setting which determines which times are allowed to be selected.
     * @param timeZone      The time zone to use for the displayed times.
     * @return A new instance of the TimePickerFragment.
     */
    public static TimePickerFragment newInstance(int defaultHour, int defaultMinute, TimePickerAllowedType allowedTimeType, TimeZone timeZone) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();

        // A null zone means the default zone. It is stored by ID, so the zone survives recreation
        // through the arguments.
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }

        args.putString("epic.mychart.android.library.fragments.WPTimePickerFragment#tz", timeZone.getID());
        // Each negative part is replaced by the current value. For example, (-1, 15) gives the
        // current hour and minute 15.
        if (defaultHour < 0 || defaultMinute < 0) {
            //we're going to use today's date
            Calendar calendar = Calendar.getInstance(timeZone, LocaleUtil.getFormatterLocale());

            defaultHour = defaultHour < 0 ? calendar.get(Calendar.HOUR_OF_DAY) : defaultHour;
            defaultMinute = defaultMinute < 0 ? calendar.get(Calendar.MINUTE) : defaultMinute;
        }
        args.putInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultHour", defaultHour);
        args.putInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultMinute", defaultMinute);
        args.putString("epic.mychart.android.library.fragments.WPTimePickerFragment#allowedType", allowedTimeType.name());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the listener for this dialog fragment.
     *
     * @param listener The listener for this dialog fragment.
     * @return This time picker fragment.
     */
    public TimePickerFragment setListener(TimePickerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sets the text for the accept button on this dialog fragment.
     *
     * @param acceptText The accept text to use for this dialog fragment.
     * @return This time picker fragment.
     */
    public TimePickerFragment setAcceptText(CharSequence acceptText) {
        this.acceptText = acceptText;
        return this;
    }

    /**
     * Sets the text for the negative button on this dialog fragment.
     *
     * @param rejectText The reject text to use for this dialog fragment.
     * @return This time picker fragment.
     */
    public TimePickerFragment setRejectText(CharSequence rejectText) {
        this.rejectText = rejectText;
        return this;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int buttonIndex) {
        switch (buttonIndex) {
            case DialogInterface.BUTTON_POSITIVE:
                //user accepted selected time
                accepted = true;
                if (listener != null) {
                    // A true result returns early here. The date picker's listener returns early
                    // on false instead.
                    if (listener.onTimeSet(this, selectedHour, selectedMinute)) {
                        return;
                    }
                }
                //fall out and dismiss the dialog.
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                //user should leave the time unspecified
                if (listener != null) {
                    // -1 for both hour and minute marks the time as unspecified.
                    listener.onTimeSet(this, -1, -1);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Non-empty arguments win over saved state. onDestroyView clears them, so after recreation
        // the saved-state branch is the one that runs.
        if (args != null && args.size() > 0) {
            defaultHour = args.getInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultHour");
            defaultMinute = args.getInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultMinute");
            timeZone = TimeZone.getTimeZone(args.getString("epic.mychart.android.library.fragments.WPTimePickerFragment#tz"));
            allowedTimeType = TimePickerAllowedType.valueOf(
                    args.getString("epic.mychart.android.library.fragments.WPTimePickerFragment#allowedType"));
        } else if (savedInstanceState != null) {
            defaultHour = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultHour");
            defaultMinute = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultMinute");
            allowedTimeType = TimePickerAllowedType.valueOf(
                    savedInstanceState.getString("epic.mychart.android.library.fragments.WPTimePickerFragment#allowedType"));
            timeZone = TimeZone.getTimeZone(savedInstanceState.getString("epic.mychart.android.library.fragments.WPTimePickerFragment#tz"));
            message = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#message");
            title = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#title");
            acceptText = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#acceptButton");
            rejectText = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#rejectButton");
        } else {
            // With no arguments and no saved state, the picker uses the current time in the
            // default zone and has no bounds.
            timeZone = TimeZone.getDefault();
            Calendar calendar = Calendar.getInstance(timeZone, LocaleUtil.getFormatterLocale());

            defaultHour = calendar.get(Calendar.HOUR_OF_DAY);
            defaultMinute = calendar.get(Calendar.MINUTE);
            allowedTimeType = TimePickerAllowedType.All;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TimePickerBuilder builder = new TimePickerBuilder(getActivity());
        // set the initial selected values
        builder.setSelectedTime(defaultHour, defaultMinute);
        selectedHour = defaultHour;
        selectedMinute = defaultMinute;

        if (!StringUtils.isNullOrWhiteSpace(message)) {
            builder.setMessage(message);
        }

        CharSequence doneText = acceptText;
        CharSequence cancelText = rejectText;
        if (StringUtils.isNullOrWhiteSpace(doneText)) {
            doneText = getString(R.string.wp_todo_task_done);
        }
        if (StringUtils.isNullOrWhiteSpace(cancelText)) {
            cancelText = getString(R.string.wp_todo_personalize_timepicker_cancel);
        }
        builder.setNegativeButton(cancelText, this);
        builder.setPositiveButton(doneText, this);
        if (!StringUtils.isNullOrWhiteSpace(title)) {
            builder.setTitle(title);
        }

        //set our listener
        builder.setOnDismissListener(this);
        builder.setOnTimeChangedListener(this);

        //set the minimum and maximum allowed times
        Calendar now = Calendar.getInstance(timeZone, LocaleUtil.getFormatterLocale());
        switch (allowedTimeType) {
            case PAST:
                //only allow times in the past
                builder.setMaxTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
                break;
            case FUTURE:
                //only allow times in the future
                builder.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
                break;
            case All:
            default:
                //allow all times
        }

        //create and return this dialog.
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Bundle args = getArguments();
        if (args != null) {
            // Emptying the arguments makes a later onCreate read the saved state, which includes
            // the title, message and button texts that the arguments never hold.
            args.clear();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            // The listener is notified at most once, because it is cleared right after the call.
            listener.onDismissed(accepted);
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

        outState.putInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultHour", defaultHour);
        outState.putInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultMinute", defaultMinute);
        outState.putString("epic.mychart.android.library.fragments.WPTimePickerFragment#tz", timeZone.getID());
        outState.putCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#message", message);

        outState.putString("epic.mychart.android.library.fragments.WPTimePickerFragment#allowedType", allowedTimeType.name());

        outState.putCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#title", title);
        outState.putCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#rejectButton", rejectText);
        outState.putCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#acceptButton", acceptText);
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

    @Override
    public void onTimeChanged(TimePicker timePicker, int selectedHour, int selectedMinute) {
        // update our selected time values
        this.selectedHour = selectedHour;
        this.selectedMinute = selectedMinute;
    }

    public enum TimePickerAllowedType {
        All,
        PAST,
        FUTURE
    }

    /**
     * Callback interface to listen for the events from this TimePickerFragment.
     *
     */
    public interface TimePickerListener {
        /**
         * Callback that is invoked when the time confirmation button or the reject button is pressed.
         * @param fragment              Fragment that's currently showing the dialog.
         * @param selectedHour          The selected hour for the time change.
         * @param selectedMinute        The selected minute for the time change.
         * @return Whether the time was handled.
         */
        boolean onTimeSet(TimePickerFragment fragment, int selectedHour, int selectedMinute);

        /**
         * Called when the TimePickerFragment is dismissed.
         * @param isAccepted True if the TimePickerFragment was dismissed by the accept button.
         */
        void onDismissed(boolean isAccepted);
    }
}
