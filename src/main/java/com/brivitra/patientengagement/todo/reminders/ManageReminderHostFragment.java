/*
 * Runs the reminder settings screen by pairing a data fragment, which loads and saves the
 * settings, with a display fragment that shows them; both are added as children under fixed tags.
 * The display side asks its questions through NotificationSettingsHost, and each answer is passed
 * straight to the data fragment. The data fragment's load and save outcomes are forwarded back to
 * the display fragment. Time pickers and the schedule drill-down are launched from here and their
 * results routed back. A ViewModel flag records whether anything was saved or changed, and onStop
 * reports it to the target fragment as OK or CANCEL.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.enums.TaskStatus;
import com.brivitra.patientengagement.todo.models.DialogResult;
import com.brivitra.patientengagement.todo.models.HostType;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.tasks.TaskHostResultListener;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Host of the manage reminder settings screen.
 */

public class ManageReminderHostFragment
        extends Fragment
        implements ManageReminderDataFragment.ManageReminderDataListener, NotificationSettingsFragment.NotificationSettingsHost,
                   NotificationSettingsFragment.TimePickerHost, TimePickerFragment.TimePickerListener, TaskHostResultListener
{
    /**
     * Same argument key as the data fragment uses, so the context is passed on unchanged.
     */
    private static final String PC_TAG = "ToDo_PatientContext";
    /**
     * The activity, held weakly; set in onAttach and used to launch the schedule drill-down.
     */
    private WeakReference<IComponentHost> hostReference;
    private NotificationSettingsFragment displayFragment;
    private ManageReminderDataFragment dataFragment;
    /**
     * Caller of the current showTimePicker request; picker results go to it, and it is cleared on
     * dismissal.
     */
    private TimePickerFragment.TimePickerListener pickerListener;
    private ManageReminderViewModel viewModel;

    /**
     * Fragment manager tag for the time picker dialog.
     */
    private static String timePickerTag = "ToDo.reminders.ManageReminderHostFragment.TimePicker";

    /**
     * Most host queries below are direct calls on dataFragment in three groups: ...On reads a
     * receive flag, ...Enabled a canChange flag and ...Visible a supported flag. They rely on
     * dataFragment, which attachChildFragments sets in onCreate.
     */
    @Override
    public boolean isAppointmentTaskOn()
    {
        return dataFragment.isAppTimeSet();
    }

    @Override
    public boolean isAppointmentTaskEnabled()
    {
        return dataFragment.isAppReminderSet();
    }

    @Override
    public boolean isGeneralTaskOn()
    {
        return dataFragment.isTextReminderScheduled();
    }

    @Override
    public boolean isGeneralTaskEnabled()
    {
        return dataFragment.isTextReminderSet();
    }

    @Override
    public boolean isMedicationTaskOn()
    {
        return dataFragment.isCallReminderScheduled();
    }

    @Override
    public boolean isMedicationTaskEnabled()
    {
        return dataFragment.isCallReminderSet();
    }

    @Override
    public boolean isQuestionnaireTaskOn()
    {
        return dataFragment.isVoicemailReminderScheduled();
    }

    @Override
    public boolean isQuestionnaireTaskEnabled()
    {
        return dataFragment.isVoicemailReminderSet();
    }

    @Override
    public boolean isFlowsheetTaskOn()
    {
        return dataFragment.isMailReminderScheduled();
    }

    @Override
    public boolean isFlowsheetTaskEnabled()
    {
        return dataFragment.isMailReminderSet();
    }

    @Override
    public boolean isEducationTaskOn()
    {
        return dataFragment.isPushTimeSet();
    }

    @Override
    public boolean isEducationTaskEnabled()
    {
        return dataFragment.isPushReminderSet();
    }

    /**
     * True if any receive flag is on, the daily digest included.
     */
    @Override
    public boolean isRemindersOn()
    {
        return dataFragment.hasAnyReminderSet();
    }

    /**
     * Maps to the daily digest being supported.
     */
    @Override
    public boolean isDeliveryAllowed()
    {
        return dataFragment.isEmailEnabled();
    }

    @Override
    public boolean isDailyScheduleEnabled()
    {
        return dataFragment.isEmailReminderSet();
    }

    /**
     * True when the daily digest or any other kind can be changed.
     */
    @Override
    public boolean isFrequencyEnabled()
    {
        return dataFragment.hasEmailOrScheduled();
    }

    @Override
    public boolean isDailyDigestEnabled()
    {
        return dataFragment.isEmailTimeSet();
    }

    /**
     * True when any kind other than the daily digest can be changed.
     */
    @Override
    public boolean isWhenDueEnabled()
    {
        return dataFragment.hasAnyScheduled();
    }

    @Override
    public boolean isGeneralTaskVisible()
    {
        return dataFragment.isTextEnabled();
    }

    @Override
    public boolean isMedicationTaskVisible()
    {
        return dataFragment.isCallEnabled();
    }

    @Override
    public boolean isFlowsheetTaskVisible()
    {
        return dataFragment.isMailEnabled();
    }

    @Override
    public boolean isQuestionnaireTaskVisible()
    {
        return dataFragment.isVoicemailEnabled();
    }

    @Override
    public boolean isEducationTaskVisible()
    {
        return dataFragment.isPushEnabled();
    }

    @Override
    public boolean isAppointmentTaskVisible()
    {
        return dataFragment.isAppEnabled();
    }

    /**
     * Stays NOT_STARTED when there is no patient to load for.
     */
    @Override
    public TaskStatus getLoadState()
    {
        return dataFragment.getStatus();

    }

    /**
     * True when at least one kind is supported.
     */
    @Override
    public boolean isRemindersAvailable()
    {
        return dataFragment.isAnyReminderEnabled();
    }

    /**
     * False when some kind is changeable but unsupported.
     */
    @Override
    public boolean isOnOffRowEnabled()
    {
        return dataFragment.areDependenciesSatisfied();
    }

    /**
     * Falls back to 12:00 GMT on the epoch day when no digest time is stored.
     */
    @Override
    public Date getScheduledTime()
    {
        return dataFragment.getReminderTime();
    }

    /**
     * Hides the settings view from accessibility services while the schedule screen is shown, and
     * onTaskHostResult shows it again. Making this fragment the target lets the schedule host
     * report back through onTaskHostResult. The launch is skipped when the activity reference is
     * gone.
     */
    @Override
    public void openSchedule()
    {
        setAccessibilityVisible(false);
        Fragment fragment = ManageScheduleHostFragment.newInstance(getPatientContext());
        if (hostReference != null && hostReference.get() != null)
        {
            fragment.setTargetFragment(this, 0);
            hostReference.get().launchComponentFragment(fragment, NavigationType.DRILLDOWN);
        }
    }

    /**
     * NO_HIDE_DESCENDANTS hides the whole view tree and AUTO hands the choice back to the system;
     * nothing happens before the display view exists.
     */
    private void setAccessibilityVisible(boolean visible)
    {
        if (visible)
        {
            if (displayFragment != null && displayFragment.getView() != null)
            {
                displayFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        }
        else
        {
            if (displayFragment != null && displayFragment.getView() != null)
            {
                displayFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    /**
     * Marks the screen dirty before the request is sent, so the flag stays set even when the save
     * is refused or fails.
     */
    @Override
    public void saveSettings(boolean allowEmails, Date emailTime, boolean generalTask, boolean medicationTask,
                             boolean questionnaireTask, boolean flowsheetTask, boolean educationTask,
                             boolean appointmentTask)
    {
        viewModel.setDirty(true);
        dataFragment.saveReminderSettings(allowEmails, emailTime, generalTask, medicationTask,
                questionnaireTask, flowsheetTask, educationTask, appointmentTask);
    }

    /**
     * This fragment, not the caller, is the picker's listener; the caller kept in pickerListener
     * gets the results through onTimeSet and onDismissed.
     */
    @Override
    public void showTimePicker(int hour, int minute, TimePickerFragment.TimePickerListener listener)
    {
        pickerListener = listener;

        TimePickerFragment.newInstance(hour, minute, TimePickerFragment.TimePickerAllowedType.All, null)
                .setAcceptText(getString(R.string.wp_generic_ok))
                .setRejectText(getString(R.string.wp_todo_personalize_timepicker_cancel))
                .setListener(this)
                .show(getFragmentManager(), timePickerTag);
    }

    /**
     * Returns the caller's answer, or true when no caller is stored.
     */
    @Override
    public boolean onTimeSet(TimePickerFragment picker, int hour, int minute)
    {
        if (pickerListener != null)
        {
            return pickerListener.onTimeSet(picker, hour, minute);
        }
        return true;
    }

    @Override
    public void onDismissed(boolean cancelled)
    {
        if (pickerListener != null)
        {
            pickerListener.onDismissed(cancelled);
            // Cleared so a later picker starts with no stale caller.
            pickerListener = null;
        }
    }

    /**
     * Reuses children found by tag, such as those the child manager restores after recreation, and
     * adds only those not yet added, both into the same container with data first. An empty
     * transaction is not committed.
     */
    private void attachChildFragments()
    {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        dataFragment = (ManageReminderDataFragment) manager.findFragmentByTag("ToDo.reminders.ManageReminderDataFragment");
        if (dataFragment == null)
        {
            dataFragment = ManageReminderDataFragment.newInstance(getPatientContext());
        }

        if (!dataFragment.isAdded())
        {
            transaction.add(R.id.wp_cpn_manage_reminders_fragment, dataFragment, "ToDo.reminders.ManageReminderDataFragment");
        }

        displayFragment = (NotificationSettingsFragment) manager.findFragmentByTag("ToDo.reminders.ManageReminderDisplayFragment");
        if (displayFragment == null)
        {
            displayFragment = NotificationSettingsFragment.newInstance(getPatientContext());
        }

        if (!displayFragment.isAdded())
        {
            transaction.add(R.id.wp_cpn_manage_reminders_fragment, displayFragment, "ToDo.reminders.ManageReminderDisplayFragment");
        }

        if (!transaction.isEmpty())
        {
            transaction.commit();
            // Runs the transaction now rather than later, so the children are attached and created
            // before onCreate continues.
            manager.executePendingTransactions();
        }
    }

    /**
     * Same lookup as in the data fragment; null when the arguments lack the key.
     */
    private PatientContext getPatientContext()
    {
        if (getArguments() != null && getArguments().containsKey(PC_TAG))
        {
            return getArguments().getParcelable(PC_TAG);
        }
        return null;
    }

    /**
     * Returns the base Fragment type; the patient context goes into the arguments and is handed on
     * to both children.
     */
    public static Fragment newInstance(PatientContext patientContext)
    {
        Fragment fragment = new ManageReminderHostFragment();
        Bundle args = new Bundle();
        args.putParcelable(PC_TAG, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The title is set here and again in onResume and onTaskHostResult, so it comes back after
        // another screen has replaced it.
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_act_title);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The activity must implement IComponentHost, or attaching fails with a RuntimeException.
        if (context instanceof IComponentHost)
        {
            hostReference = new WeakReference<>((IComponentHost) context);
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Children are set up before any view exists, so the delegating getters have a
        // dataFragment from this point on.
        attachChildFragments();
        setHasOptionsMenu(true);
        // Scoped to this fragment, so the dirty flag outlives configuration changes.
        viewModel = new ViewModelProvider(this).get(ManageReminderViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout holds the container that both children were added to.
        View resultView =  inflater.inflate(R.layout.wp_cpn_manage_reminders_activity, container, false);
        return resultView;
    }

    @Override
    public void onPause()
    {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Leaves this screen with an empty options menu; it runs because setHasOptionsMenu(true)
        // was called in onCreate.
        menu.clear();
    }

    @Override
    public void onResume()
    {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_act_title);
    }

    @Override
    public void onStart()
    {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
        // On every stop the target fragment, if it implements TaskHostResultListener, gets OK when
        // the dirty flag is set and CANCEL otherwise.
        Fragment hostFragmentObj = getTargetFragment();
        if (hostFragmentObj != null && hostFragmentObj instanceof TaskHostResultListener)
        {
            if (viewModel.isDirty())
            {
                ((TaskHostResultListener) hostFragmentObj).onTaskHostResult(HostType.MANAGE_REMINDER_HOST, DialogResult.OK, null);
            }
            else
            {
                ((TaskHostResultListener) hostFragmentObj).onTaskHostResult(HostType.MANAGE_REMINDER_HOST, DialogResult.CANCEL, null);
            }

        }
    }

    /**
     * Called when a drilled-down screen returns; restores the title and the accessibility that
     * openSchedule hid. An OK from the schedule host or a patient-created task marks the screen
     * dirty, while CANCEL or any other host type leaves the flag as it is.
     */
    @Override
    public void onTaskHostResult(HostType hostType, DialogResult dialogResult, Intent data)
    {
        getActivity().setTitle(getString(R.string.wp_todo_personalize_reminder_act_title));
        setAccessibilityVisible(true);
        switch (hostType)
        {
            case PATIENT_CREATED_TASK:
            case MANAGE_REMINDER_SCHEDULE_HOST:
                if (dialogResult == DialogResult.OK)
                {
                    viewModel.setDirty(true);
                }
                break;

            default:
                //no result to pass back
        }
    }

    /**
     * Each of these four forwards one data fragment outcome to the display fragment.
     */
    @Override
    public void onSettingsLoaded()
    {
        displayFragment.refreshUi();
    }

    @Override
    public void onSettingsLoadFailed()
    {
        displayFragment.showLoadError();
    }

    @Override
    public void onSettingsSaved()
    {
        displayFragment.onSettingsReloaded();
    }

    /**
     * A refused or failed save is reported through onSettingsUpdated, a successful one through
     * onSettingsReloaded.
     */
    @Override
    public void onSettingsSaveFailed()
    {
        displayFragment.onSettingsUpdated();
    }
}
