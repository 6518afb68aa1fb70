/*
 * Shows and edits a patient's to-do reminder settings: an on/off switch, a choice between
 * reminders when tasks are due and a once-daily digest at a set time, per-task-type toggles, and a
 * link to a schedule. The fragment stores no setting values; it reads each one from its parent
 * fragment through NotificationSettingsHost and writes changes through saveSettings. refreshUi
 * redraws the whole screen from the host, and onSettingsUpdated and onSettingsReloaded both call
 * it. onAttach must succeed before onViewCreated, because the view setup reads the host's load
 * state. A click on a setting row is acted on only while the updateInProgress flag is true; each
 * save clears it, and bindSettings sets it again.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.enums.TaskStatus;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * The same instance is the click listener for every row and the listener passed to the time
 * picker, so onClick and onTimeSet are the only ways user input enters.
 */
public class NotificationSettingsFragment extends Fragment implements View.OnClickListener, TimePickerFragment.TimePickerListener {

    /**
     * The parent fragment implements this. The is...Enabled flags decide which rows accept input
     * in bindSettings, the is...Visible and schedule flags decide which rows are hidden in
     * updateRowVisibility, and the is...On values set the toggles and are passed back unchanged to
     * saveSettings.
     */
    public interface NotificationSettingsHost {
        TaskStatus getLoadState();

        /**
         * The argument order is digest, time, general, medication, questionnaire, flowsheet,
         * education, appointment, so education comes after flowsheet rather than next to general;
         * every call in this class passes arguments in that order.
         */
        void saveSettings(boolean dailyDigestOn, Date scheduledTime, boolean generalTaskOn, boolean medicationTaskOn, boolean questionnaireTaskOn, boolean flowsheetTaskOn, boolean educationTaskOn, boolean appointmentTaskOn);

        boolean isRemindersAvailable();
        boolean isOnOffRowEnabled();
        boolean isFrequencyEnabled();
        boolean isGeneralTaskEnabled();
        boolean isEducationTaskEnabled();
        boolean isMedicationTaskEnabled();
        boolean isQuestionnaireTaskEnabled();
        boolean isFlowsheetTaskEnabled();
        boolean isAppointmentTaskEnabled();
        boolean isRemindersOn();
        boolean isDailyScheduleEnabled();
        boolean isDailyDigestEnabled();
        Date getScheduledTime();
        boolean isWhenDueEnabled();
        boolean isGeneralTaskOn();
        boolean isEducationTaskOn();
        boolean isMedicationTaskOn();
        boolean isQuestionnaireTaskOn();
        boolean isFlowsheetTaskOn();
        boolean isAppointmentTaskOn();
        boolean isDeliveryAllowed();
        boolean isGeneralTaskVisible();
        boolean isEducationTaskVisible();
        boolean isMedicationTaskVisible();
        boolean isQuestionnaireTaskVisible();
        boolean isFlowsheetTaskVisible();
        boolean isAppointmentTaskVisible();
        /**
         * Called from the schedule link row, which is not gated by updateInProgress or by the
         * row's enabled state.
         */
        void openSchedule();
    }

    /**
     * Shows a picker preset to hour and minute and reports the choice back through the listener's
     * onTimeSet.
     */
    public interface TimePickerHost {
        void showTimePicker(int hour, int minute, TimePickerFragment.TimePickerListener listener);
    }

    //Fragment arguments
    private static final String PARAM_PATIENT_CONTEXT = "ToDo_PatientContext";

    /**
     * Kept from onCreateView so onViewCreated can paint the branded background on the whole
     * screen.
     */
    private ViewGroup rootView;

    //Views
    private View onOffSection;
    /**
     * The footer text is changed by refreshUi and showLoadError to explain the off state, a load
     * failure or missing permission.
     */
    private TextView onOffFooter;
    private View onOffRow;
    private ImageView onOffIcon;
    /**
     * Each loading spinner takes the place of its row's icon or text while a save runs. The
     * view-tree helpers treat ProgressBar children differently, so spinners start INVISIBLE and
     * keep their own enabled state.
     */
    private ProgressBar onOffLoading;
    private TextView onOffLabel;
    /**
     * The toggles are not wired to listeners; the row click handler flips them and then saves.
     */
    private CompoundButton onOffToggle;

    private View frequencySection;
    private TextView frequencyHeader;
    private TextView frequencyFooter;
    private View whenDueRow;
    private ImageView whenDueCheckmark;
    private ProgressBar whenDueLoading;
    private TextView whenDueLabel;
    private View dailyDigestRow;
    private ImageView dailyDigestCheckmark;
    private ProgressBar dailyDigestLoading;
    private TextView dailyDigestLabel;

    private View timeRow;
    private TextView dailyTimeLabel;
    private TextView dailyTimeDetailLabel;
    private ProgressBar timeLoading;

    private View taskTypeSection;
    private TextView taskTypeHeader;
    private TextView taskTypeFooter;
    private View generalTaskRow;
    private ProgressBar generalTaskLoading;
    private TextView generalTaskLabel;
    private CompoundButton generalTaskToggle;

    private View educationTaskRow;
    private ProgressBar educationTaskLoading;
    private TextView educationTaskLabel;
    private CompoundButton educationTaskToggle;

    private View medicationTaskRow;
    private ProgressBar medicationTaskLoading;
    private TextView medicationTaskLabel;
    private CompoundButton medicationTaskToggle;

    private View questionnaireTaskRow;
    private ProgressBar questionnaireTaskLoading;
    private TextView questionnaireTaskLabel;
    private CompoundButton questionnaireTaskToggle;

    private View flowsheetTaskRow;
    private ProgressBar flowsheetTaskLoading;
    private TextView flowsheetTaskLabel;
    private CompoundButton flowsheetTaskToggle;

    private View appointmentTaskRow;
    private ProgressBar appointmentTaskLoading;
    private TextView appointmentTaskLabel;
    private CompoundButton appointmentTaskToggle;

    private TextView scheduleFooter;
    private View scheduleLinkRow;
    private TextView scheduleLinkLabel;

    //Variables
    private boolean updateInProgress;

    //Listeners
    private NotificationSettingsHost settingsHost;
    /**
     * onAttach sets this field and settingsHost to the same parent fragment.
     */
    private TimePickerHost timePickerHost;

    /**
     * The PatientContext is kept in the fragment arguments, which Android restores when it
     * recreates the fragment, rather than in a field.
     */
    public static NotificationSettingsFragment newInstance(PatientContext patientContext) {
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A negative hour or minute is refused with false and nothing is saved. Otherwise the
     * scheduled time becomes today's date at the chosen hour and minute with seconds set to 0.
     * Milliseconds keep the current value from Calendar.getInstance. For example, picking 7 and 30
     * saves today at 07:30:00.
     */
    @Override
    public boolean onTimeSet(TimePickerFragment tpf, int hour, int minute) {
        if (hour < 0 || minute < 0) {
            return false;
        }

        // Closes the click gate so other rows ignore taps until a later refresh calls
        // bindSettings.
        updateInProgress = false;
        // INVISIBLE rather than GONE keeps the label's space, so the spinner appears without
        // shifting the row.
        dailyTimeDetailLabel.setVisibility(View.INVISIBLE);
        timeLoading.setVisibility(View.VISIBLE);

        Calendar newTime = Calendar.getInstance();
        newTime.set(Calendar.HOUR_OF_DAY, hour);
        newTime.set(Calendar.MINUTE, minute);
        newTime.set(Calendar.SECOND,0);

        // The digest flag and all six type flags are read back from the host, so only the time
        // changes in this save.
        settingsHost.saveSettings(settingsHost.isDailyDigestEnabled(),
                newTime.getTime(),
                settingsHost.isGeneralTaskOn(),
                settingsHost.isMedicationTaskOn(),
                settingsHost.isQuestionnaireTaskOn(),
                settingsHost.isFlowsheetTaskOn(),
                settingsHost.isEducationTaskOn(),
                settingsHost.isAppointmentTaskOn());
        return true;
    }

    /**
     * Besides disabling rows, this closes the click gate. The schedule link row is not in the list
     * and stays clickable.
     */
    private void disableAllRows() {
        updateInProgress = false;
        setViewTreeEnabled(onOffRow, false);
        setViewTreeEnabled(whenDueRow, false);
        setViewTreeEnabled(dailyDigestRow, false);
        setViewTreeEnabled(timeRow, false);
        setViewTreeEnabled(generalTaskRow, false);
        setViewTreeEnabled(educationTaskRow, false);
        setViewTreeEnabled(medicationTaskRow, false);
        setViewTreeEnabled(questionnaireTaskRow, false);
        setViewTreeEnabled(flowsheetTaskRow, false);
        setViewTreeEnabled(appointmentTaskRow, false);
    }

    /**
     * Walks the tree depth first and sets enabled on the view and all its descendants. ProgressBar
     * views are skipped, but their children would still be visited if any existed.
     */
    private void setViewTreeEnabled(View view, boolean enabled) {
        if(!(view instanceof ProgressBar)) {
            view.setEnabled(enabled);
        }
        if(view instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup)view);
            for( int i=0; i < viewGroup.getChildCount(); i++)
                setViewTreeEnabled(viewGroup.getChildAt(i), enabled);
        }
    }

    /**
     * Resets a section before refreshUi hides parts of it: every view becomes VISIBLE except
     * ProgressBar views, which become INVISIBLE. This undoes GONE and INVISIBLE states left by an
     * earlier refresh, including hidden checkmarks and footers.
     */
    private void setViewTreeVisible(View view) {
        if(!(view instanceof ProgressBar)) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        if(view instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup)view);
            for( int i=0; i < viewGroup.getChildCount(); i++)
                setViewTreeVisible(viewGroup.getChildAt(i));
        }
    }

    /**
     * In refreshUi this runs only when isRemindersAvailable is true, so the gate opens here. The
     * when-due and daily-digest rows share isFrequencyEnabled, and the time row is always enabled.
     */
    private void bindSettings()
    {
        updateInProgress = settingsHost.isRemindersAvailable();
        setViewTreeEnabled(onOffRow, settingsHost.isOnOffRowEnabled());
        setViewTreeEnabled(whenDueRow, settingsHost.isFrequencyEnabled());
        setViewTreeEnabled(dailyDigestRow, settingsHost.isFrequencyEnabled());
        setViewTreeEnabled(timeRow, true);
        setViewTreeEnabled(generalTaskRow, settingsHost.isGeneralTaskEnabled());
        setViewTreeEnabled(educationTaskRow, settingsHost.isEducationTaskEnabled());
        setViewTreeEnabled(medicationTaskRow, settingsHost.isMedicationTaskEnabled());
        setViewTreeEnabled(questionnaireTaskRow, settingsHost.isQuestionnaireTaskEnabled());
        setViewTreeEnabled(flowsheetTaskRow, settingsHost.isFlowsheetTaskEnabled());
        setViewTreeEnabled(appointmentTaskRow, settingsHost.isAppointmentTaskEnabled());
    }

    /**
     * Returns null when there are no arguments or the key is missing.
     */
    private PatientContext getPatientContext(){
        if (getArguments() != null &&
                getArguments().containsKey(PARAM_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(PARAM_PATIENT_CONTEXT);
        }
        return null;
    }

    /**
     * Runs last in refreshUi, so it can only hide rows. Each check is applied on its own, so every
     * failing condition hides its rows.
     */
    private void updateRowVisibility(){
        //General visibility
        if (!settingsHost.isDeliveryAllowed()) {
            // When delivery is not allowed, both the frequency and the task-type sections are
            // hidden whatever refreshUi set.
            frequencySection.setVisibility(View.GONE);
            taskTypeSection.setVisibility(View.GONE);
        }
        // The digest row and its time row are hidden together, so no time can be picked without
        // the digest option.
        if (!settingsHost.isDailyScheduleEnabled()){
            dailyDigestRow.setVisibility(View.GONE);
            timeRow.setVisibility(View.GONE);
        }
        // Hiding the when-due row also hides the whole task-type section.
        if (!settingsHost.isWhenDueEnabled()){
            whenDueRow.setVisibility(View.GONE);
            taskTypeSection.setVisibility(View.GONE);
        }
        // Per-type rows are checked only when delivery is allowed; otherwise their section is
        // already GONE.
        if (settingsHost.isDeliveryAllowed()) {
            if (!settingsHost.isGeneralTaskVisible()) {
                generalTaskRow.setVisibility(View.GONE);
            }
            if (!settingsHost.isEducationTaskVisible()) {
                educationTaskRow.setVisibility(View.GONE);
            }
            if (!settingsHost.isMedicationTaskVisible()) {
                medicationTaskRow.setVisibility(View.GONE);
            }
            if (!settingsHost.isQuestionnaireTaskVisible()) {
                questionnaireTaskRow.setVisibility(View.GONE);
            }
            if (!settingsHost.isFlowsheetTaskVisible()) {
                flowsheetTaskRow.setVisibility(View.GONE);
            }
            if (!settingsHost.isAppointmentTaskVisible()) {
                appointmentTaskRow.setVisibility(View.GONE);
            }
        }

        //Specific task type visibility
        if (!ToDoUtils.isMyc3TaskTypeNotificationsEnabled(getPatientContext())){
            // This hides the task-type section even when every earlier check passed.
            taskTypeSection.setVisibility(View.GONE);
        }
    }

    /**
     * Only these three sections are reset; the schedule footer and link row are never hidden or
     * shown here.
     */
    private void showSections(){
        setViewTreeVisible(onOffSection);
        setViewTreeVisible(frequencySection);
        setViewTreeVisible(taskTypeSection);
    }

    /**
     * Called once from onViewCreated. It sets texts and brand colors that do not depend on setting
     * values, and refreshUi later decides which of these views are shown.
     */
    private void populateFrequencySection(){
        // toUpperCase() with no argument uses the device's default locale.
        frequencyHeader.setText(getContext().getString(R.string.wp_todo_personalize_frequency_section_title).toUpperCase());
        // Brand colors are applied only when the session context, its organization and its theme
        // all exist; otherwise the layout's colors stay.
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
            // The background color goes on the header and footer, the header text color on the
            // header text, and the tint color on both checkmarks and the time value.
            frequencyHeader.setBackgroundColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            frequencyHeader.setTextColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            frequencyFooter.setBackgroundColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            whenDueCheckmark.setColorFilter(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            dailyDigestCheckmark.setColorFilter(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            dailyTimeDetailLabel.setTextColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        dailyDigestLabel.setText(R.string.wp_todo_personalize_frequency_once_daily);
        dailyTimeLabel.setText(R.string.wp_todo_personalize_frequency_remind_me_at);
        // A non-proxy user sees first-person strings. For a proxy, the patient's nickname is
        // formatted into the patient-worded strings.
        if (!getPatientContext().isPatientProxy()) {
            whenDueLabel.setText(R.string.wp_todo_personalize_frequency_when_my_tasks_due);
            frequencyFooter.setText(R.string.wp_todo_personalize_notification_settings_helptext);
        }else{
            whenDueLabel.setText(String.format(getContext().getString(R.string.wp_todo_personalize_frequency_when_patient_tasks_due), getPatientContext().getPatient().getNickname()));
            frequencyFooter.setText(String.format(getContext().getString(R.string.wp_todo_personalize_notification_settings_helptext_patient), getPatientContext().getPatient().getNickname()));
        }
    }

    /**
     * Only the label and the footer background are set here. The footer text depends on the on/off
     * value, so refreshUi sets it.
     */
    private void populateOnOffSection(){
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
            onOffFooter.setBackgroundColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // A null PatientContext falls through to the first-person label.
        if (getPatientContext() != null && getPatientContext().isPatientProxy()) {
            onOffLabel.setText(String.format(getContext().getString(R.string.wp_todo_personalize_onoff_send_patient_reminders), getPatientContext().getPatient().getNickname()));
        } else {
            onOffLabel.setText(R.string.wp_todo_personalize_onoff_send_me_reminders);
        }
    }

    /**
     * Sets the text and footer background for the schedule link, which onClick routes to
     * openSchedule.
     */
    private void populateScheduleSection() {
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
            scheduleFooter.setBackgroundColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        if (getPatientContext() != null && getPatientContext().isPatientProxy()) {
            scheduleLinkLabel.setText(String.format(getContext().getString(R.string.wp_todo_personalize_schedule_manage_patient_schedule), getPatientContext().getPatient().getNickname()));
            scheduleFooter.setText(String.format(getContext().getString(R.string.wp_todo_personalize_schedule_helptext_patient), getPatientContext().getPatient().getNickname()));
        } else {
            scheduleLinkLabel.setText(R.string.wp_todo_personalize_schedule_manage_my_schedule);
            scheduleFooter.setText(R.string.wp_todo_personalize_schedule_helptext);
        }
    }

    /**
     * The task-type footer gets the same help strings as the frequency footer, chosen by the same
     * proxy check.
     */
    private void populateTaskTypeSection() {
        taskTypeHeader.setText(getContext().getString(R.string.wp_todo_personalize_task_type_section_title).toUpperCase());
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
            taskTypeHeader.setBackgroundColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            taskTypeHeader.setTextColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            taskTypeFooter.setBackgroundColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        generalTaskLabel.setText(getContext().getString(R.string.wp_todo_personalize_task_type_general));
        educationTaskLabel.setText(getContext().getString(R.string.wp_todo_personalize_task_type_education));
        medicationTaskLabel.setText(getContext().getString(R.string.wp_todo_personalize_task_type_medications));
        questionnaireTaskLabel.setText(getContext().getString(R.string.wp_todo_personalize_task_type_questionnaires));
        flowsheetTaskLabel.setText(getContext().getString(R.string.wp_todo_personalize_task_type_flowsheet));
        appointmentTaskLabel.setText(getContext().getString(R.string.wp_todo_personalize_task_type_appointments));

        if (!getPatientContext().isPatientProxy()) {
            taskTypeFooter.setText(getContext().getString(R.string.wp_todo_personalize_notification_settings_helptext));
        }else{
            taskTypeFooter.setText(String.format(getContext().getString(R.string.wp_todo_personalize_notification_settings_helptext_patient), getPatientContext().getPatient().getNickname()));
        }
    }

    /**
     * Does nothing before onViewCreated has bound the views. It runs refreshUi first and then
     * overrides it. The order matters: refreshUi can call bindSettings, which re-enables rows and
     * reopens the gate, so disableAllRows must come last.
     */
    public void showLoadError(){
        if(onOffSection == null) {
            return;
        }

        refreshUi();
        // Both checkmarks are hidden, so neither frequency option appears selected when the values
        // could not be loaded.
        whenDueCheckmark.setVisibility(View.INVISIBLE);
        dailyDigestCheckmark.setVisibility(View.INVISIBLE);
        onOffFooter.setText(R.string.wp_todo_personalize_onoff_unable_to_load_settings);

        disableAllRows();
    }

    /**
     * Does nothing before views exist. The order is reset visibility, apply the on/off branch, set
     * enabled rows and the gate, then updateRowVisibility. The last step can only hide more rows.
     * For example, with reminders on and digest on, the when-due checkmark is hidden, the time
     * text shows the saved time, and the task-type section is removed.
     */
    public void refreshUi(){
        if (onOffSection == null) {
            return;
        }

        showSections();

        // Resyncs the toggle that onClick flipped optimistically, so a failed save shows the
        // host's real value again.
        onOffToggle.setChecked(settingsHost.isRemindersOn());
        //ON
        if (settingsHost.isRemindersOn()) {

            onOffFooter.setVisibility(View.GONE);

            // In digest mode the selected option is shown by hiding the when-due checkmark;
            // showSections made both visible first.
            if (settingsHost.isDailyDigestEnabled()) {
                whenDueCheckmark.setVisibility(View.INVISIBLE);
                // The time is formatted with DateUtil's short hours-and-minutes style, so
                // getScheduledTime is read only in digest mode here.
                dailyTimeDetailLabel.setText(DateUtil.getDateString(settingsHost.getScheduledTime(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
                // The header's hint carries the label text of the selected frequency option.
                frequencyHeader.setHint(dailyDigestLabel.getText());
                taskTypeSection.setVisibility(View.GONE);
            } else {
                // When-due mode hides the digest checkmark and the time row, and the six type
                // toggles are synced from the host.
                dailyDigestCheckmark.setVisibility(View.INVISIBLE);
                timeRow.setVisibility(View.GONE);
                frequencyHeader.setHint(whenDueLabel.getText());
                generalTaskToggle.setChecked(settingsHost.isGeneralTaskOn());
                educationTaskToggle.setChecked(settingsHost.isEducationTaskOn());
                medicationTaskToggle.setChecked(settingsHost.isMedicationTaskOn());
                questionnaireTaskToggle.setChecked(settingsHost.isQuestionnaireTaskOn());
                flowsheetTaskToggle.setChecked(settingsHost.isFlowsheetTaskOn());
                appointmentTaskToggle.setChecked(settingsHost.isAppointmentTaskOn());

                // When this check passes, the frequency footer is hidden; the task-type footer
                // holds the same help string.
                if (ToDoUtils.isMyc3TaskTypeNotificationsEnabled(getPatientContext())){
                    frequencyFooter.setVisibility(View.GONE);
                }
            }
        }
        else //OFF
        {
            // With reminders off, both sections are hidden and the on/off footer explains the off
            // state, worded for a proxy when the patient context is a proxy.
            frequencySection.setVisibility(View.GONE);
            taskTypeSection.setVisibility(View.GONE);
            if (getPatientContext() != null && getPatientContext().isPatientProxy()) {
                onOffFooter.setText(String.format(getContext().getString(R.string.wp_todo_personalize_onoff_reminder_off_helptext_patient), getPatientContext().getPatient().getNickname()));
            } else {
                onOffFooter.setText(R.string.wp_todo_personalize_onoff_reminder_off_helptext);
            }
        }

        // If the user cannot personalize task times or reminders are unavailable, every row is
        // disabled and the gate closed. The footer text set above is replaced with the
        // no-permission message. Otherwise bindSettings enables rows per host flags and opens the
        // gate.
        if(!ToDoUtils.canPersonalizeTaskTimeForUser(getPatientContext()) || !settingsHost.isRemindersAvailable()){
            disableAllRows();
            onOffFooter.setText(R.string.wp_todo_personalize_onoff_no_security);
        } else {
            bindSettings();
        }


        // Must stay last, because the branches above set visibility that this can only narrow.
        updateRowVisibility();
    }

    /**
     * Both update and reload handlers redraw everything from the host rather than patching single
     * rows.
     */
    public void onSettingsUpdated() {
        refreshUi();
    }

    public void onSettingsReloaded() {
        refreshUi();
    }

    /**
     * The host is the parent fragment, not the activity. A parent that lacks either interface
     * makes attach fail with IllegalArgumentException naming the parent and the missing interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();

        if(!(parent instanceof NotificationSettingsHost)) {
            throw new IllegalArgumentException(parent.toString()+ " must implement " + NotificationSettingsHost.class.getName());
        }
        settingsHost = (NotificationSettingsHost)parent;

        if (!(parent instanceof TimePickerHost)){
            throw new IllegalArgumentException(parent.toString()+ " must implement " + TimePickerHost.class.getName());
        }
        timePickerHost = (TimePickerHost)parent;
    }

    /**
     * Dismissing the time picker needs no work here, because nothing was changed before onTimeSet.
     */
    @Override
    public void onDismissed(boolean dismissed) {}

    /**
     * Each setting branch needs the row's id, the row enabled, and the gate open. The gate is
     * closed before saving, so a second tap before the next refresh is ignored. Taps on disabled
     * rows are dropped even though the listener is attached.
     */
    @Override
    public void onClick(View view) {
        if (settingsHost != null){
            if (view.getId() == R.id.wp_notification_settings_onoff_row
                    && view.isEnabled()
                    && updateInProgress){

                updateInProgress = false;
                // The toggle is flipped before the save, so the screen shows the new value at
                // once, and refreshUi later resets it from the host. Turning on saves when-due
                // mode with all six types on, and turning off saves all six types off; the digest
                // flag is false either way.
                boolean newValue = !onOffToggle.isChecked();
                onOffToggle.setChecked(newValue);
                onOffIcon.setVisibility(View.INVISIBLE);
                onOffLoading.setVisibility(View.VISIBLE);
                settingsHost.saveSettings(false,
                        settingsHost.getScheduledTime(),
                        newValue,
                        newValue,
                        newValue,
                        newValue,
                        newValue,
                        newValue);
            }

            else if (view.getId() == R.id.wp_notification_settings_when_due_row
                    && view.isEnabled()
                    && updateInProgress){

                // Choosing when-due saves digest off with every task type on, rather than keeping
                // earlier per-type choices.
                updateInProgress = false;
                whenDueCheckmark.setVisibility(View.INVISIBLE);
                whenDueLoading.setVisibility(View.VISIBLE);
                settingsHost.saveSettings(false,
                        settingsHost.getScheduledTime(),
                        true,
                        true,
                        true,
                        true,
                        true,
                        true);
            }

            else if (view.getId() == R.id.wp_notification_settings_daily_digest_row
                    && view.isEnabled()
                    && updateInProgress){

                // Choosing the digest saves digest on with every task type off, keeping the
                // current scheduled time.
                updateInProgress = false;
                dailyDigestCheckmark.setVisibility(View.INVISIBLE);
                dailyDigestLoading.setVisibility(View.VISIBLE);
                settingsHost.saveSettings(true,
                        settingsHost.getScheduledTime(),
                        false,
                        false,
                        false,
                        false,
                        false,
                        false);
            }

            else if (view.getId() == R.id.wp_notification_settings_time_row
                    && view.isEnabled()
                    && updateInProgress){

                // This branch leaves the gate open; onTimeSet closes it once a time is picked.
                // getScheduledTime must be non-null here because Calendar.setTime dereferences it.
                // Hour and minute come from the device's default time zone, so 18:45 local opens
                // the picker at 18 and 45.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(settingsHost.getScheduledTime());
                final int hour = calendar.get(Calendar.HOUR_OF_DAY);
                final int minute = calendar.get(Calendar.MINUTE);
                timePickerHost.showTimePicker(hour, minute, this);
            }

            else if (view.getId() == R.id.wp_notification_settings_general_task_row
                    && view.isEnabled()
                    && updateInProgress){

                // Only the general flag takes the flipped value. The other flags, including the
                // digest flag, are read from the host so the save changes one type.
                updateInProgress = false;
                boolean newValue = !generalTaskToggle.isChecked();
                generalTaskToggle.setChecked(newValue);
                generalTaskLoading.setVisibility(View.VISIBLE);
                settingsHost.saveSettings(settingsHost.isDailyDigestEnabled(),
                        settingsHost.getScheduledTime(),
                        newValue,
                        settingsHost.isMedicationTaskOn(),
                        settingsHost.isQuestionnaireTaskOn(),
                        settingsHost.isFlowsheetTaskOn(),
                        settingsHost.isEducationTaskOn(),
                        settingsHost.isAppointmentTaskOn());
            }

            else if (view.getId() == R.id.wp_notification_settings_education_task_row
                    && view.isEnabled()
                    && updateInProgress){

                // newValue goes in the seventh argument, the education slot in saveSettings'
                // order.
                updateInProgress = false;
                boolean newValue = !educationTaskToggle.isChecked();
                educationTaskToggle.setChecked(newValue);
                educationTaskLoading.setVisibility(View.VISIBLE);
                settingsHost.saveSettings(settingsHost.isDailyDigestEnabled(),
                        settingsHost.getScheduledTime(),
                        settingsHost.isGeneralTaskOn(),
                        settingsHost.isMedicationTaskOn(),
                        settingsHost.isQuestionnaireTaskOn(),
                        settingsHost.isFlowsheetTaskOn(),
                        newValue,
                        settingsHost.isAppointmentTaskOn());
            }

            else if (view.getId() == R.id.wp_notification_settings_medication_task_row
                    && view.isEnabled()
                    && updateInProgress){

                // newValue goes in the fourth argument, the medication slot.
                updateInProgress = false;
                boolean newValue = !medicationTaskToggle.isChecked();
                medicationTaskToggle.setChecked(newValue);
                medicationTaskLoading.setVisibility(View.VISIBLE);
                settingsHost.saveSettings(settingsHost.isDailyDigestEnabled(),
                        settingsHost.getScheduledTime(),
                        settingsHost.isGeneralTaskOn(),
                        newValue,
                        settingsHost.isQuestionnaireTaskOn(),
                        settingsHost.isFlowsheetTaskOn(),
                        settingsHost.isEducationTaskOn(),
                        settingsHost.isAppointmentTaskOn());
            }

            else if (view.getId() == R.id.wp_notification_settings_questionnaire_task_row
                    && view.isEnabled()
                    && updateInProgress){

                // newValue goes in the fifth argument, the questionnaire slot.
                updateInProgress = false;
                boolean newValue = !questionnaireTaskToggle.isChecked();
                questionnaireTaskToggle.setChecked(newValue);
                questionnaireTaskLoading.setVisibility(View.VISIBLE);
                settingsHost.saveSettings(settingsHost.isDailyDigestEnabled(),
                        settingsHost.getScheduledTime(),
                        settingsHost.isGeneralTaskOn(),
                        settingsHost.isMedicationTaskOn(),
                        newValue,
                        settingsHost.isFlowsheetTaskOn(),
                        settingsHost.isEducationTaskOn(),
                        settingsHost.isAppointmentTaskOn());
            }

            else if (view.getId() == R.id.wp_notification_settings_flowsheet_task_row
                    && view.isEnabled()
                    && updateInProgress){

                // newValue goes in the sixth argument, the flowsheet slot.
                updateInProgress = false;
                boolean newValue = !flowsheetTaskToggle.isChecked();
                flowsheetTaskToggle.setChecked(newValue);
                flowsheetTaskLoading.setVisibility(View.VISIBLE);
                settingsHost.saveSettings(settingsHost.isDailyDigestEnabled(),
                        settingsHost.getScheduledTime(),
                        settingsHost.isGeneralTaskOn(),
                        settingsHost.isMedicationTaskOn(),
                        settingsHost.isQuestionnaireTaskOn(),
                        newValue,
                        settingsHost.isEducationTaskOn(),
                        settingsHost.isAppointmentTaskOn());
            }

            else if (view.getId() == R.id.wp_notification_settings_appointment_task_row
                    && view.isEnabled()
                    && updateInProgress){

                // newValue goes in the last argument, the appointment slot.
                updateInProgress = false;
                boolean newValue = !appointmentTaskToggle.isChecked();
                appointmentTaskToggle.setChecked(newValue);
                appointmentTaskLoading.setVisibility(View.VISIBLE);
                settingsHost.saveSettings(settingsHost.isDailyDigestEnabled(),
                        settingsHost.getScheduledTime(),
                        settingsHost.isGeneralTaskOn(),
                        settingsHost.isMedicationTaskOn(),
                        settingsHost.isQuestionnaireTaskOn(),
                        settingsHost.isFlowsheetTaskOn(),
                        settingsHost.isEducationTaskOn(),
                        newValue);
            }

            else if (view.getId() == R.id.wp_notification_settings_schedule_link_row){
                // This works even while every setting row is disabled or a save is running.
                settingsHost.openSchedule();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager adds the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.wp_cpn_reminders_notification_settings_fragment, container, false);
        rootView.setImportantForAccessibility(ViewGroup.IMPORTANT_FOR_ACCESSIBILITY_YES);
        return rootView;
    }

    /**
     * The host references are not cleared, so they still point to the old parent after detach
     * until the next onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Runs after onAttach, so settingsHost is set. Views are bound first because every later step,
     * including refreshUi's null guard on onOffSection, depends on them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Bind views
        onOffSection = view.findViewById(R.id.wp_notification_settings_onoff_section);
        onOffFooter = view.findViewById(R.id.wp_notification_settings_onoff_footer);
        onOffRow = view.findViewById(R.id.wp_notification_settings_onoff_row);
        onOffIcon = view.findViewById(R.id.wp_notification_settings_onoff_icon);
        onOffLoading = view.findViewById(R.id.wp_notification_settings_onoff_loading_icon);
        onOffLabel = view.findViewById(R.id.wp_notification_settings_onoff_label);
        onOffToggle = view.findViewById(R.id.wp_notification_settings_onoff_toggle);

        frequencySection = view.findViewById(R.id.wp_notification_settings_frequency_section);
        frequencyHeader = view.findViewById(R.id.wp_notification_settings_frequency_header);
        frequencyFooter = view.findViewById(R.id.wp_notification_settings_frequency_footer);
        whenDueRow = view.findViewById(R.id.wp_notification_settings_when_due_row);
        whenDueCheckmark = view.findViewById(R.id.wp_notification_settings_when_due_checkmark);
        whenDueLoading = view.findViewById(R.id.wp_notification_settings_when_due_loading_icon);
        whenDueLabel = view.findViewById(R.id.wp_notification_settings_when_due_label);
        dailyDigestRow = view.findViewById(R.id.wp_notification_settings_daily_digest_row);
        dailyDigestCheckmark = view.findViewById(R.id.wp_notification_settings_daily_digest_checkmark);
        dailyDigestLoading = view.findViewById(R.id.wp_notification_settings_daily_digest_loading_icon);
        dailyDigestLabel = view.findViewById(R.id.wp_notification_settings_daily_digest_label);
        timeRow = view.findViewById(R.id.wp_notification_settings_time_row);
        dailyTimeLabel = view.findViewById(R.id.wp_notification_settings_daily_time_label);
        dailyTimeDetailLabel = view.findViewById(R.id.wp_notification_settings_daily_time_detail_label);
        timeLoading = view.findViewById(R.id.wp_notification_settings_time_loading_icon);

        taskTypeSection = view.findViewById(R.id.wp_notification_settings_task_type_section);
        taskTypeHeader = view.findViewById(R.id.wp_notification_settings_task_type_header);
        taskTypeFooter = view.findViewById(R.id.wp_notification_settings_task_type_footer);
        generalTaskRow = view.findViewById(R.id.wp_notification_settings_general_task_row);
        generalTaskLoading = view.findViewById(R.id.wp_notification_settings_general_task_loading_icon);
        generalTaskLabel = view.findViewById(R.id.wp_notification_settings_general_task_label);
        generalTaskToggle = view.findViewById(R.id.wp_notification_settings_general_task_toggle);
        educationTaskRow = view.findViewById(R.id.wp_notification_settings_education_task_row);
        educationTaskLoading = view.findViewById(R.id.wp_notification_settings_education_task_loading_icon);
        educationTaskLabel = view.findViewById(R.id.wp_notification_settings_education_task_label);
        educationTaskToggle = view.findViewById(R.id.wp_notification_settings_education_task_toggle);
        medicationTaskRow = view.findViewById(R.id.wp_notification_settings_medication_task_row);
        medicationTaskLoading = view.findViewById(R.id.wp_notification_settings_medication_task_loading_icon);
        medicationTaskLabel = view.findViewById(R.id.wp_notification_settings_medication_task_label);
        medicationTaskToggle = view.findViewById(R.id.wp_notification_settings_medication_task_toggle);
        questionnaireTaskRow = view.findViewById(R.id.wp_notification_settings_questionnaire_task_row);
        questionnaireTaskLoading = view.findViewById(R.id.wp_notification_settings_questionnaire_task_loading_icon);
        questionnaireTaskLabel = view.findViewById(R.id.wp_notification_settings_questionnaire_task_label);
        questionnaireTaskToggle = view.findViewById(R.id.wp_notification_settings_questionnaire_task_toggle);
        flowsheetTaskRow = view.findViewById(R.id.wp_notification_settings_flowsheet_task_row);
        flowsheetTaskLoading = view.findViewById(R.id.wp_notification_settings_flowsheet_task_loading_icon);
        flowsheetTaskLabel = view.findViewById(R.id.wp_notification_settings_flowsheet_task_label);
        flowsheetTaskToggle = view.findViewById(R.id.wp_notification_settings_flowsheet_task_toggle);
        appointmentTaskRow = view.findViewById(R.id.wp_notification_settings_appointment_task_row);
        appointmentTaskLoading = view.findViewById(R.id.wp_notification_settings_appointment_task_loading_icon);
        appointmentTaskLabel = view.findViewById(R.id.wp_notification_settings_appointment_task_label);
        appointmentTaskToggle = view.findViewById(R.id.wp_notification_settings_appointment_task_toggle);

        scheduleFooter = view.findViewById(R.id.wp_notification_settings_schedule_footer);
        scheduleLinkRow = view.findViewById(R.id.wp_notification_settings_schedule_link_row);
        scheduleLinkLabel = view.findViewById(R.id.wp_notification_settings_schedule_link_label);

        //Bind listeners
        onOffRow.setOnClickListener(this);
        whenDueRow.setOnClickListener(this);
        dailyDigestRow.setOnClickListener(this);
        timeRow.setOnClickListener(this);
        generalTaskRow.setOnClickListener(this);
        educationTaskRow.setOnClickListener(this);
        medicationTaskRow.setOnClickListener(this);
        questionnaireTaskRow.setOnClickListener(this);
        flowsheetTaskRow.setOnClickListener(this);
        appointmentTaskRow.setOnClickListener(this);
        scheduleLinkRow.setOnClickListener(this);

        // The background is branded only when the whole session, organization and theme chain
        // exists.
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
            rootView.setBackgroundColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // The static texts are filled before the values are bound, so refreshUi can copy label
        // text into the frequency header hint.
        populateOnOffSection();
        populateFrequencySection();
        populateTaskTypeSection();
        populateScheduleSection();

        // Only a COMPLETED load is drawn from host values. Any other state shows a loading screen,
        // with all rows disabled and the gate closed. A spinner replaces the on/off icon, the
        // toggle is unchecked, and the footer and both sections are hidden until a later refresh.
        if (settingsHost.getLoadState() == TaskStatus.COMPLETED){
            refreshUi();
        }
        else{
            disableAllRows();
            onOffIcon.setVisibility(View.INVISIBLE);
            onOffLoading.setVisibility(View.VISIBLE);
            onOffToggle.setChecked(false);
            onOffFooter.setVisibility(View.GONE);
            frequencySection.setVisibility(View.GONE);
            taskTypeSection.setVisibility(View.GONE);
        }
    }
}
