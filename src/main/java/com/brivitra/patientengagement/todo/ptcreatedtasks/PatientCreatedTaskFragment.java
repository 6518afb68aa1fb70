/*
 * Drives the screen where a patient creates or edits a personal task: a name, a description, a
 * start day, a daily due time and a repetition setting, which are sent to the to-do web service on
 * submit. The task is held in PatientCreatedTaskViewModel, so edits survive the fragment being
 * recreated. syncFieldsToTask copies the text fields into the task, while the date, time and
 * repetition dialogs write into it through their listener callbacks. The start day is stored as
 * midnight UTC of the patient's calendar day, and the time of day is stored separately as seconds
 * since midnight in the task's FrequencyInfo. After a successful save the fragment reports to its
 * target fragment and pops itself off the back stack; if state has already been saved, the pop
 * waits until onResume.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceLocator;
import com.brivitra.patientengagement.todo.models.DialogResult;
import com.brivitra.patientengagement.todo.models.FrequencyInfo;
import com.brivitra.patientengagement.todo.models.HostType;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.SessionCache;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.shared.DatePickerFragment;
import com.brivitra.patientengagement.todo.shared.MaxLengthToastFilter;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.tasks.TaskHostResultListener;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The fragment listens to its own views and to the three picker dialogs, so all UI events arrive
 * in the methods below.
 */
public class PatientCreatedTaskFragment extends Fragment implements View.OnClickListener,
        TimePickerFragment.TimePickerListener, View.OnFocusChangeListener, RepetitionDialog.RepetitionListener,
        DatePickerFragment.DatePickerListener {

    /**
     * Formats the 256-character limit in the default locale for the too-long toast messages.
     */
    private static final NumberFormat numberFormat = NumberFormat.getInstance();
    private PatientCreatedTaskViewModel viewModel;

    private TextView nameInput;
    private TextView descriptionInput;
    private TextView timeText;
    private TextView dateText;
    /**
     * Patient time zone read from the session cache in onCreate; when it is null or has no zone,
     * getPatientTimeZone falls back to the device default.
     */
    @Nullable private TimeZoneInfo timeZoneInfo;
    private static final TimeZone utcZone = TimeZone.getTimeZone("UTC");

    private TextView repeatSummary;
    private TextView repeatText;
    private TextView dateSummary;
    private TextView timeSummary;

    private BottomButton submitButton;
    private View dateContainer;
    private View timeContainer;
    private View repeatContainer;
    private View savingStub;

    /**
     * Picker dismissals need no handling; the task keeps its previous values.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onDismissed(boolean b) {
    }

    @Override
    public void onRepetitionDismissed(int i, boolean b) {
        //Do nothing when the user dismisses the repetition picker
    }

    /**
     * Instantiate a new PatientCreatedTaskFragment with an optional PatientCreatedTask to edit
     *
     * @param ctx      The patient context to save.
     * @param taskData The optional PatientCreatedTask to edit
     * @return New PatientCreatedTaskFragment instance.
     */
    public static Fragment newInstance(PatientContext ctx, @Nullable PatientCreatedTask taskData) {
        // Both values go into the arguments so they survive recreation; getTaskFromBundle and
        // getPatientContext read them back by the same keys.
        Fragment result = new PatientCreatedTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable("PCT_TASK", taskData);
        args.putParcelable("ToDo_PatientContext", ctx);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            getActivity().setTitle(R.string.wp_todo_patientcreatedtask_create_header);
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing happens without a patient context and a task. Every click first copies the text
        // fields into the task, so the submit and picker paths see the latest title and
        // description.
        if (getPatientContext() != null && viewModel.getTask() != null) {
            syncFieldsToTask();
            if (v.getId() == R.id.wp_pctSubmitButton) {
                // Submit is blocked before the request so repeated taps cannot send it twice; the
                // saving stub stays up until a response or an error arrives.
                disableSubmitButton();
                hideKeyboard();
                showSavingStub();
                // On a response whose success is false, or on a transport error, the failure toast
                // shows and the button is enabled again; success hands off to finishCreate.
                ToDoWebServiceLocator.getInstance().updatePatientCreatedTask(getPatientContext(), viewModel.getTask())
                        .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                            @Override
                            public void onWebServiceComplete(SingleWebServiceResponse response) {
                                PatientCreatedTaskFragment.hideSavingFor(PatientCreatedTaskFragment.this);
                                if (response.getSuccess()) {
                                    finishSuccessFor(PatientCreatedTaskFragment.this);
                                } else {
                                    showSubmitFailureFor(PatientCreatedTaskFragment.this);
                                }
                            }
                        }).setErrorListener(new OnWebServiceErrorListener() {
                            @Override
                            public void onWebServiceError(WebServiceFailedException exception) {
                                showSubmitFailureFor(PatientCreatedTaskFragment.this);
                                hideSavingFor(PatientCreatedTaskFragment.this);
                            }
                        }).run();
            } else if (v.getId() == R.id.pctDetailDateContainer) {
                hideKeyboard();
                showDatePicker();
            } else if (v.getId() == R.id.pctDetailTimeContainer) {
                hideKeyboard();
                showTimePicker();
            } else if (v.getId() == R.id.pctDetailRepeatContainer) {
                hideKeyboard();
                showRepeatPicker();
            } else if (v.getId() != R.id.pctDetailEnterName && v.getId() != R.id.pctDetailEnterDescription) {
                hideKeyboard();
            } else {
                syncFieldsToTask();
                updateSubmitEnabled();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The ViewModel survives configuration changes, so a task it already holds wins over both
        // bundles.
        viewModel = new ViewModelProvider(this).get(PatientCreatedTaskViewModel.class);

        // The task comes from the ViewModel first, then saved instance state, then the fragment
        // arguments, and finally a new empty task with default frequency info.
        if (viewModel.getTask() == null) {
            viewModel.setTask(getTaskFromBundle(savedInstanceState));
        }

        if (viewModel.getTask() == null) {
            viewModel.setTask(getTaskFromBundle(getArguments()));
        }

        if (viewModel.getTask() == null) {
            viewModel.setTask(new PatientCreatedTask(new FrequencyInfo()));
        }

        // The cached zone is keyed by the patient identifier; a cached value that is not a
        // TimeZoneInfo is ignored.
        Object savedTimeZone = SessionCache.get("ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE",
                getPatientContext().getPatient().getIdentifier());
        if (savedTimeZone instanceof TimeZoneInfo) {
            timeZoneInfo = (TimeZoneInfo) savedTimeZone;
        }

        // A new task defaults to today in the patient zone, or to tomorrow if it is already noon
        // or later; at 13:05, for example, the start becomes the next day. toUtcDate keeps only
        // the day.
        if (viewModel.getTask().getStartInstant() == null) {
            Calendar now = Calendar.getInstance(getPatientTimeZone());
            if (now.get(Calendar.HOUR_OF_DAY) >= 12) {
                now.add(Calendar.DATE, 1);
            }
            viewModel.getTask().setStartInstant(toUtcDate(now.getTime()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_pct_task_details, container, false);

        nameInput = view.findViewById(R.id.pctDetailEnterName);
        descriptionInput = view.findViewById(R.id.pctDetailEnterDescription);
        // The description field gets a Next action and a plain text input type, so the keyboard
        // offers Next instead of a newline key.
        descriptionInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        descriptionInput.setRawInputType(InputType.TYPE_CLASS_TEXT);

        dateContainer = view.findViewById(R.id.pctDetailDateContainer);
        dateText = view.findViewById(R.id.pctDetailDate);
        dateSummary = view.findViewById(R.id.pctDetailDateSummary);

        timeContainer = view.findViewById(R.id.pctDetailTimeContainer);
        timeText = view.findViewById(R.id.pctDetailTime);
        timeSummary = view.findViewById(R.id.pctDetailTimeSummary);

        repeatContainer = view.findViewById(R.id.pctDetailRepeatContainer);
        repeatText = view.findViewById(R.id.pctDetailRepeat);
        repeatSummary = view.findViewById(R.id.pctDetailRepeatSummary);

        submitButton = view.findViewById(R.id.wp_pctSubmitButton);
        savingStub = view.findViewById(R.id.pctDetailSavingStub);

        // Each container opens its picker both on click and on gaining focus, which covers
        // keyboard and accessibility navigation.
        timeContainer.setOnFocusChangeListener(this);
        timeContainer.setOnClickListener(this);

        dateContainer.setOnFocusChangeListener(this);
        dateContainer.setOnClickListener(this);

        repeatContainer.setOnFocusChangeListener(this);
        repeatContainer.setOnClickListener(this);

        submitButton.setOnClickListener(this);
        // The button starts disabled; updateSubmitEnabled at the end of this method enables it if
        // the task already has a title.
        submitButton.setEnabled(false);

        descriptionInput.setOnClickListener(this);
        descriptionInput.setOnFocusChangeListener(this);

        nameInput.setOnFocusChangeListener(this);

        //A task without an id is new, so the name field gets initial focus
        if (StringUtils.isNullOrWhiteSpace(viewModel.getTask().getTaskId())) {
            nameInput.requestFocus();
        }

        nameInput.setOnClickListener(this);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each keystroke using the raw text, before the title is copied into the
                // task; whitespace-only text counts as empty.
                if (StringUtils.isNullOrWhiteSpace(s.toString())) {
                    disableSubmitFor(PatientCreatedTaskFragment.this);
                } else {
                    PatientCreatedTaskFragment.getSubmitButton(PatientCreatedTaskFragment.this).setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Not used
            }
        });
        // Both fields accept at most 256 characters; the too-long message is built with the limit
        // formatted through numberFormat.
        nameInput.setFilters(new InputFilter[]{new CharacterSetInputFilter(getContext()),
                new MaxLengthToastFilter(getContext(),
                        256, getContext().getString(R.string.wp_todo_patientcreatedtask_create_submit_error_name, numberFormat.format(256))
                )});
        descriptionInput.setFilters(new InputFilter[]{new CharacterSetInputFilter(getContext()),
                new MaxLengthToastFilter(getContext(),
                        256, getContext().getString(R.string.wp_todo_patientcreatedtask_create_submit_error_description, numberFormat.format(256))
                )});

        // Branding applies only when the session context, its organization and that organization's
        // theme are all present; otherwise the layout colors stay.
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null
                && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
            int backgroundColor = organization.getTheme()
                    .getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            view.setBackgroundColor(backgroundColor);
            int tintColor = organization.getTheme()
                    .getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            TextView nameLabel = view.findViewById(R.id.pctDetailName);
            nameLabel.setTextColor(tintColor);
            TextView descriptionLabel = view.findViewById(R.id.pctDetailDescription);
            descriptionLabel.setTextColor(tintColor);
            TextView whenLabel = view.findViewById(R.id.pctDetailWhen);
            whenLabel.setTextColor(tintColor);
            TextView repetitionLabel = view.findViewById(R.id.pctDetailHowOften);
            repetitionLabel.setTextColor(tintColor);
            TextView whenSummaryLabel = view.findViewById(R.id.pctDetailDateSummary);
            whenSummaryLabel.setTextColor(tintColor);
            TextView timeSummaryLabel = view.findViewById(R.id.pctDetailTimeSummary);
            timeSummaryLabel.setTextColor(tintColor);
            TextView repetitionSummaryLabel = view.findViewById(R.id.pctDetailRepeatSummary);
            repetitionSummaryLabel.setTextColor(tintColor);
        }

        // Labels and the surrounding view are clickable, so tapping outside the inputs reaches
        // onClick and hides the keyboard.
        view.findViewById(R.id.pctDetailDescription).setOnClickListener(this);
        view.findViewById(R.id.pctDetailWhen).setOnClickListener(this);
        view.findViewById(R.id.pctDetailHowOften).setOnClickListener(this);
        view.findViewById(R.id.pctDetailViewChild).setOnClickListener(this);

        // The fields must be filled before the submit state is computed, because
        // updateSubmitEnabled reads the task title.
        populateFields();
        updateSubmitEnabled();
        return view;
    }

    private static BottomButton getSubmitButton(PatientCreatedTaskFragment fragment) {
        return fragment.submitButton;
    }

    private static void disableSubmitFor(PatientCreatedTaskFragment fragment) {
        fragment.disableSubmitButton();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving the name or description field commits its text to the task and re-checks the
        // submit button.
        if (v.getId() == R.id.pctDetailEnterName || v.getId() == R.id.pctDetailEnterDescription) {
            if (hasFocus) {
                showKeyboard(v);
            } else {
                syncFieldsToTask();
                updateSubmitEnabled();
                hideKeyboard();
            }
        }
        if (v.getId() == R.id.pctDetailDateContainer && hasFocus) {
            showDatePicker();
        } else if (v.getId() == R.id.pctDetailTimeContainer && hasFocus) {
            showTimePicker();
        } else if (v.getId() == R.id.pctDetailRepeatContainer && hasFocus) {
            showRepeatPicker();
        }
    }

    @Override
    public boolean onDateSelected(DatePickerFragment dialog, int year, int month, int day) {
        // The picker uses -1 for each part as its no-value marker; the date is applied unless all
        // three are -1.
        if (year != -1 || month != -1 || day != -1) {
            Calendar newDate = Calendar.getInstance(getPatientTimeZone());
            DateUtil.stripTimeFromCalendar(newDate);
            // The due time is split into hours and minutes: 34200 seconds gives 34200 / 3600 = 9
            // hours and (34200 % 3600) / 60 = 30 minutes, so 9:30 on the chosen day.
            newDate.set(year, month, day, viewModel.getTask().getFrequencyInfo().getDueTimeInSeconds() / 3600,
                    (viewModel.getTask().getFrequencyInfo().getDueTimeInSeconds() % 3600) / 60);
            Calendar now = Calendar.getInstance(getPatientTimeZone());
            // If that moment has already passed, the due time moves to one hour from now. At 14:20
            // it becomes 15 * 3600 + 20 * 60 = 55200 seconds. The chosen day itself is kept.
            if (newDate.getTime().before(now.getTime())) {
                now.add(Calendar.HOUR_OF_DAY, 1);
                viewModel.getTask().getFrequencyInfo().setDueTimeInSeconds(now.get(Calendar.HOUR_OF_DAY) *
                        3600 + now.get(Calendar.MINUTE) * 60);
            }
            // Only the day part survives toUtcDate, so the stored start is midnight UTC of the
            // picked day.
            viewModel.getTask().setStartInstant(toUtcDate(newDate.getTime()));
            updateDateText();
            updateTimeText();
        }
        return true;
    }

    @Override
    public boolean onTimeSet(TimePickerFragment dialog, int hour, int minute) {
        // A negative hour or minute leaves the due time unchanged, but the text is refreshed
        // either way.
        if (hour >= 0 && minute >= 0) {
            viewModel.getTask().getFrequencyInfo().setDueTimeInSeconds(hour * 3600 + minute *
                    60);
        }
        updateTimeText();
        return true;
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onRepetitionConfirmed(int repeatMinutes, boolean statusActive) {
        // repeatMinutes becomes the cycle length, and statusActive decides the occurrences count.
        applyRepeat(repeatMinutes, statusActive);
        updateRepeatText();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        // A save that finished while state was saved leaves this flag set, so the screen closes as
        // soon as it resumes.
        if (viewModel.isPendingNavigation()) {
            getFragmentManager().popBackStack();
        } else if (getActivity() != null) {
            getActivity().setTitle(R.string.wp_todo_patientcreatedtask_create_header);
            updateSubmitEnabled();
        }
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

    private TimeZone getPatientTimeZone() {
        TimeZone patientZone = TimeZone.getDefault();
        if (timeZoneInfo != null && timeZoneInfo.getZone() != null) {
            patientZone = timeZoneInfo.getZone();
        }
        return patientZone;
    }

    private Date toUtcDate(Date date) {
        return convertDate(date, getPatientTimeZone(), utcZone);
    }

    private Date toPatientZoneDate(Date date) {
        return convertDate(date, utcZone, getPatientTimeZone());
    }

    /**
     * Moves a calendar day between zones. It reads the year, month and day of date in fromZone and
     * returns midnight of that same day in toZone. The time of day is discarded, so any hour on
     * the 5th in the patient zone maps to midnight UTC on the 5th, and back again.
     */
    private Date convertDate(Date date, TimeZone fromZone, TimeZone toZone) {
        Calendar fromZoneCal = Calendar.getInstance(fromZone);
        fromZoneCal.setTime(date);
        DateUtil.stripTimeFromCalendar(fromZoneCal);
        // The target is stripped before set, which changes only year, month and day, so the
        // current time of day does not carry into the result.
        Calendar toZoneCal = Calendar.getInstance(toZone);
        DateUtil.stripTimeFromCalendar(toZoneCal);
        toZoneCal.set(fromZoneCal.get(Calendar.YEAR), fromZoneCal.get(Calendar.MONTH), fromZoneCal.get(Calendar.DATE));
        return toZoneCal.getTime();
    }

    //region internal view methods
    private void syncFieldsToTask() {
        // Only the title and description are copied here; the date, time and repetition are
        // written straight into the task by the picker callbacks.
        if (viewModel.getTask() != null) {
            viewModel.getTask().setTitle(nameInput.getText().toString());
            viewModel.getTask().setDescription(descriptionInput.getText().toString());
        }
    }

    private void hideSavingStub() {
        //If our stub might be visible we hide it
        if (savingStub != null && savingStub.getVisibility() == View.VISIBLE) {
            savingStub.setVisibility(View.GONE);
        }
    }

    private void disableSubmitButton() {
        // The click listener is removed at once, so taps in the next 200 ms are ignored; the
        // delayed task then disables the button and attaches the listener again. The Handler runs
        // on the calling thread's looper.
        if (submitButton != null) {
            submitButton.setOnClickListener(null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PatientCreatedTaskFragment.getSubmitButton(PatientCreatedTaskFragment.this).setEnabled(false);
                    submitButton.setOnClickListener(PatientCreatedTaskFragment.this);
                }
            }, 200);
        }
    }

    private void showSubmitFailure() {

        Activity activity = getActivity();
        if (activity != null) {
            ToastUtil.makeText(getActivity(), R.string.wp_todo_patientcreatedtask_create_submit_fail, Toast.LENGTH_LONG).show();
        }

        // The button is touched only while the fragment is still attached and its state is not
        // saved.
        if (!isFragmentGone()) {
            submitButton.setEnabled(true);
        }
    }

    private void finishCreate() {

        Fragment taskHost = getTargetFragment();
        // The target fragment hears about the result, and the success toast shows, only when that
        // target implements TaskHostResultListener.
        if (taskHost != null && taskHost instanceof TaskHostResultListener) {
            ((TaskHostResultListener) taskHost).onTaskHostResult(HostType.PATIENT_CREATED_TASK, DialogResult.OK, null);

            if (getActivity() != null) {
                ToastUtil.makeText(getActivity(), R.string.wp_todo_patientcreatedtask_create_success, Toast.LENGTH_SHORT).show();
            }
        }

        // Popping the back stack after state is saved is not allowed, so the pop is deferred to
        // onResume through the ViewModel flag.
        if (isFragmentGone()) {
            viewModel.setPendingNavigation(true);
        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    private static void showSubmitFailureFor(PatientCreatedTaskFragment task) {
        task.showSubmitFailure();
    }

    private static void finishSuccessFor(PatientCreatedTaskFragment fragment) {
        fragment.finishCreate();
    }

    private static void hideSavingFor(PatientCreatedTaskFragment fragment) {
        fragment.hideSavingStub();
    }

    @Nullable
    private PatientCreatedTask getTaskFromBundle(Bundle bundle) {

        if (bundle != null && bundle.containsKey("PCT_TASK")) {
            return (PatientCreatedTask) bundle.getParcelable("PCT_TASK");
        }
        return null;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return (PatientContext) getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    private boolean isFragmentGone() {
        // Returns true when the fragment is being removed, has saved its state, is detached or is
        // not added; callers then skip view work and back stack changes.
        return isRemoving() || isStateSaved() || isDetached() || !isAdded();
    }

    private void populateFields() {
        if (viewModel.getTask() != null) {
            nameInput.setText(viewModel.getTask().getTitle());
            descriptionInput.setText(viewModel.getTask().getDescription());
            updateTimeText();
            updateDateText();
            // The repetition text is skipped when the task has no frequency info.
            if (viewModel.getTask().getFrequencyInfo() != null) updateRepeatText();
        }
    }

    private void updateTimeText() {
        if (viewModel.getTask().getFrequencyInfo() != null) {
            timeSummary.setText(DateUtil.getDateString(ToDoUtils.getTimeFromSeconds(
                    viewModel.getTask().getFrequencyInfo().getDueTimeInSeconds()), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
            // The content description joins the label and the value for screen readers.
            timeContainer.setContentDescription(timeText.getText().toString() + timeSummary.getText().toString());
        }
    }

    private void updateDateText() {
        if (viewModel.getTask().getStartInstant() != null) {
            // The stored UTC midnight is converted back to the patient's day before it is
            // formatted in the patient zone.
            dateSummary.setText(DateUtil.getDateString(toPatientZoneDate(viewModel.getTask().getStartInstant()), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR, getPatientTimeZone()));
            dateContainer.setContentDescription(dateText.getText().toString() + dateSummary.getText().toString());
        }
    }

    private void updateRepeatText() {
        repeatSummary.setText(ToDoUtils.getRecurrenceText(getContext(), viewModel.getTask()));
        repeatContainer.setContentDescription(repeatText.getText().toString() + repeatSummary.getText().toString());
    }

    private void showTimePicker() {

        TimePickerFragment.TimePickerAllowedType pickerType = TimePickerFragment.TimePickerAllowedType.All;
        Calendar todayPatientZone = Calendar.getInstance(getPatientTimeZone());
        DateUtil.stripTimeFromCalendar(todayPatientZone);
        // If the start day is today in the patient zone, the picker allows only future times. Both
        // sides are midnight of a patient-zone day, so equality compares the days.
        if (toPatientZoneDate(viewModel.getTask().getStartInstant()).equals(todayPatientZone.getTime())) {
            pickerType = TimePickerFragment.TimePickerAllowedType.FUTURE;
        }

        // The current due time is passed split into hours and minutes, the same way as in
        // onDateSelected.
        TimePickerFragment picker = TimePickerFragment.newInstance(viewModel.getTask().getFrequencyInfo().getDueTimeInSeconds() /
                3600, (viewModel.getTask().getFrequencyInfo().getDueTimeInSeconds() %
                3600) / 60, pickerType, getPatientTimeZone());

        // The time picker reports back through setListener, while the date and repetition dialogs
        // use the target fragment.
        picker.setAcceptText(getString(R.string.wp_generic_ok))
                .setRejectText(getString(R.string.wp_todo_personalize_timepicker_cancel)).setListener(this);

        picker.show(getFragmentManager(), "PtCreatedTask.TimePicker");

    }

    private void showSavingStub() {
        //If our stub isn't visible we show it
        if (savingStub != null && savingStub.getVisibility() != View.VISIBLE) {
            savingStub.setVisibility(View.VISIBLE);
        }
    }

    private void updateSubmitEnabled() {
        //enable only on valid name.
        if (!StringUtils.isNullOrWhiteSpace(viewModel.getTask().getTitle())) {
            submitButton.setEnabled(true);
        } else {
            disableSubmitButton();
        }
    }

    //endregion

    private void showDatePicker() {
        Calendar patientCal = Calendar.getInstance(getPatientTimeZone());
        patientCal.setTime(toPatientZoneDate(viewModel.getTask().getStartInstant()));
        // The picker opens on the task's current start day and allows only future days.
        DatePickerFragment picker = new DatePickerFragment(patientCal.get(Calendar.YEAR), patientCal.get(Calendar.MONTH),
                patientCal.get(Calendar.DAY_OF_MONTH), DatePickerFragment.DatePickerAllowedType.Future, getPatientTimeZone());
        picker.setRejectText(getString(R.string.wp_generic_cancel));
        picker.setTargetFragment(this, 0);
        picker.show(getFragmentManager(), "PtCreatedTask.DatePicker");
    }

    private void showRepeatPicker() {
        if (viewModel.getTask().getFrequencyInfo() != null) {
            // The dialog opens with the current cycle length and active status; nothing opens when
            // the task has no frequency info.
            RepetitionDialog repetition = RepetitionDialog.newInstance(viewModel.getTask().getFrequencyInfo().getCycleLength(), viewModel.getTask().isStatusActive());
            repetition.setTargetFragment(this, 0);
            repetition.show(getFragmentManager(), "PtCreatedTask.RepetitionPicker");
        }
    }

    private void applyRepeat(int cycleLengthMinutes, boolean isRepeat) {
        // A true flag stores 1 occurrence and false stores 0; the cycle length is set only when
        // frequency info exists.
        viewModel.getTask().setOccurrences(isRepeat ? 1 : 0);
        if (viewModel.getTask().getFrequencyInfo() != null) {
            viewModel.getTask().getFrequencyInfo().setCycleLength(cycleLengthMinutes);
        }
    }

    private void hideKeyboard() {
        final Activity activity = getActivity();
        if (activity != null) {
            // Hides the keyboard for whichever view in the activity has focus, not only this
            // fragment's fields.
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void showKeyboard(final View view) {
        if (view != null) {
            // The 500 ms delay lets the focused view settle before the keyboard is requested.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500);
        }

    }
}
