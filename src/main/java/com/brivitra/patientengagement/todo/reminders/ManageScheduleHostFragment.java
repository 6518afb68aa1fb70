package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Actionable;
import com.brivitra.patientengagement.todo.models.DialogResult;
import com.brivitra.patientengagement.todo.models.FutureTask;
import com.brivitra.patientengagement.todo.models.HostType;
import com.brivitra.patientengagement.todo.models.ListEntry;
import com.brivitra.patientengagement.todo.models.MedicationItem;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.SessionCache;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.tasks.TaskHostResultListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Hosts the reminder schedule screen. It owns two child fragments: ReminderSettingsFragment holds
 * and saves the data, and ReminderGroupsFragment shows it. This class passes calls and callbacks
 * between them, so both child fields must be set by setupChildFragments before any callback
 * arrives.
 */
public class ManageScheduleHostFragment extends Fragment implements ReminderSettingsFragment.ReminderSettingsModel, ReminderSettingsFragment.ReminderSettingsListener, ReminderGroupsFragment.ReminderItemListener, TimePickerFragment.TimePickerListener, ReminderSettingsHostFragment {

    /**
     * Weak so the fragment does not keep the attached activity alive; every use checks get() for
     * null.
     */
    private WeakReference<IComponentHost> hostRef;
    private ReminderSettingsFragment scheduleDataFragment;
    private ReminderGroupsFragment scheduleDisplayFragment;
    /**
     * Maps a notification group number, as a decimal string, to the cached task entries in that
     * group. It is filled once in onCreate and only read afterwards.
     */
    private Map<String, List<ListEntry.BaseListItem>> groupsByKey = new HashMap<>();
    private TimePickerFragment.TimePickerListener timePickerListener;
    /**
     * Records whether the user changed any setting while on this screen. onStop reports it to the
     * target fragment as OK or CANCEL, and it is kept across recreation through
     * KEY_SETTING_UPDATED.
     */
    private boolean settingUpdated = false;
    private static final String KEY_SETTING_UPDATED = "ManageScheduleHostFragment_Key_Setting_Updated";

    public ManageScheduleHostFragment() {

    }

    public static Fragment newInstance(PatientContext patientContext) {
        Fragment fragment = new ManageScheduleHostFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gets the time zone setting.
     *
     * @return Time zone setting.
     */
    @NonNull
    @Override
    public TimeZoneSetting getTimeZoneSetting() {
        return scheduleDataFragment.getTimeZoneSetting();
    }

    /**
     * This method is called when the time change reminder of NotificationGroup is failed.
     *
     * @param groupId Id of the NotificationGroup.
     */
    @Override
    public void onReminderTimeSaveFailed(@NonNull String groupId) {
        // A failed save asks the display to redraw the row, which shows the group's stored time
        // again in place of the picked one.
        scheduleDisplayFragment.onReminderTimeChanged(groupId);
    }

    /**
     * This method is called when the notification group time of Reminder is saved successfully.
     *
     * @param groupId Id of the NotificationGroup.
     */
    @Override
    public void onReminderTimeSaved(@NonNull String groupId) {
        scheduleDisplayFragment.notifyGroupChanged(groupId);
    }

    /**
     * This method is called when the NotificationGroups of Reminder is retrieved successfully.
     */
    @Override
    public void onNotificationGroupsLoaded() {
        scheduleDisplayFragment.refreshAll();
    }

    /**
     * This method is called when the Reminder is saved successfully.
     *
     * @param alertOn Boolean variable to reflect the enable/disable push notification.
     */
    @Override
    public void onAlertSaved(boolean alertOn) {
        scheduleDisplayFragment.notifyAlertChanged(alertOn);
    }

    /**
     * This method is called after the preference of notification for different time zone is updated.
     *
     * @param alertOn Boolean variable to reflect the enable/disable push notification.
     */
    @Override
    public void updateAlertWhenTimeZoneDiffers(boolean alertOn) {
        // Marked before the save starts, so a failed save still counts as a change when onStop
        // reports the result.
        settingUpdated = true;
        scheduleDataFragment.updateAlertWhenTimeZoneDiffers(alertOn);
    }

    /**
     * Gets the notification groups for a patient.
     *
     * @return Notification groups for a patient.
     */
    @NonNull
    @Override
    public List<NotificationGroup> getNotificationGroups() {
        return scheduleDataFragment.getNotificationGroups();
    }

    /**
     * Updates the page if the time zone setting is changed.
     *
     * @param tzId ID of the changed time zone.
     */
    @Override
    public void onTimeZoneSaved(@NonNull String tzId) {
        // Groups are reloaded before the time zone change is applied, because every row's local
        // time depends on the zone.
        scheduleDisplayFragment.notifyGroupsLoaded();
        scheduleDisplayFragment.notifyTimeZoneChanged(tzId);
    }

    /**
     * Hides the list from accessibility services while a drilldown covers it, so screen readers do
     * not read the rows underneath. When the list is shown again it gets focus back. Nothing is
     * done if the child or its view is not there yet.
     */
    private void setAccessibilityVisible(boolean visible) {
        if (visible) {
            if (scheduleDisplayFragment != null && scheduleDisplayFragment.getView() != null) {
                scheduleDisplayFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                scheduleDisplayFragment.getView().requestFocus();
            }
        } else {
            if (scheduleDisplayFragment != null && scheduleDisplayFragment.getView() != null) {
                scheduleDisplayFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    /**
     * Creates component fragment for time zone selection.
     *
     * @param tzId ID of the time zone to be passed to the time zone selection fragment.
     */
    @Override
    public void updateTimeZone(@NonNull String tzId) {
        // Does nothing if the host activity has gone. The target fragment is set so the selection
        // screen can call onTimeZoneSelected on this fragment.
        if (hostRef != null && hostRef.get() != null) {
            TimeZoneInfo tzInfo = new TimeZoneInfo(tzId);
            Fragment fragment = TimeZoneSelectionFragment.newInstance(getPatientContext(), this, tzInfo);
            setAccessibilityVisible(false);
            fragment.setTargetFragment(this, 0);
            hostRef.get().launchComponentFragment(fragment, NavigationType.DRILLDOWN);
        }
    }

    /**
     * Notifies the view if the time zone setting save fails.
     */
    @Override
    public void onAlertSaveFailed() {
        scheduleDisplayFragment.notifyTimeZoneRowChanged();
    }

    /**
     * Entries without a bucket, or of any other actionable type, are left out. Several entries can
     * share one key; they are kept in the order they appear in the list.
     */
    private void indexGroups(List<ListEntry.BaseListItem> taskList) {
        //index each task under the number of its notification group, if it has one
        for (ListEntry.BaseListItem t : taskList) {
            NotificationGroup group = null;
            Actionable task = t.getActionable();
            if (task instanceof TaskInstance && ((TaskInstance) task).getBucket() != null) {
                group = ((TaskInstance) task).getBucket();
            } else if (task instanceof MedicationItem && ((MedicationItem) task).getNotificationGroup() != null) {
                group = ((MedicationItem) task).getNotificationGroup();
            } else if (task instanceof FutureTask && ((FutureTask) task).getNotificationGroup() != null) {
                group = ((FutureTask) task).getNotificationGroup();
            }
            // The key is the group number as a string, for example 3 becomes "3".
            // getNotificationGroupsFor and the view holder build the same string with
            // Long.toString.
            String key = group != null ? String.valueOf(group.getNumber()) : null;
            if (!StringUtils.isNullOrWhiteSpace(key)) {
                List<ListEntry.BaseListItem> tasks = groupsByKey.get(key);
                if (tasks == null) {
                    tasks = new LinkedList<>();
                    groupsByKey.put(key, tasks);
                }
                tasks.add(t);
            }
        }
        setAccessibilityVisible(true);
    }

    /**
     * Check whether the notification groups of a patient are loaded successfully.
     *
     * @return Status code represents the status of the NotificationGroups.
     */
    @Override
    public int getLoadStatus() {
        return scheduleDataFragment.getLoadStatus();
    }

    /**
     * Updates the reminder time of a notification group.
     *
     * @param keyId Id of the NotificationGroup.
     * @param groupTime Reminder time of the NotificationGroup.
     */
    @Override
    public void updateReminderTime(String keyId, int groupTime) {
        settingUpdated = true;
        scheduleDataFragment.updateReminderTime(keyId, groupTime);
    }

    /**
     * Updates the time zone setting and caches the new time zone.
     *
     * @param tzInfo Time zone information to be saved
     */
    @Override
    public void onTimeZoneSelected(TimeZoneInfo tzInfo) {
        settingUpdated = true;
        scheduleDataFragment.updateTimeZone(tzInfo.getTitle());
        // Caches the new zone for the patient so other to-do screens in this session see it
        // without loading it again.
        SessionCache.put("ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE", tzInfo, getPatientContext().getPatient().getIdentifier());
        setAccessibilityVisible(true);
    }

    /**
     * Gets the tasks assigned to a notification group.
     *
     * @param keyId Id of the NotificationGroup.
     * @return List of tasks assigned to the NotificationGroup.
     */
    @Override
    @NonNull
    public List<ListEntry.BaseListItem> getNotificationGroupsFor(String keyId) {
        // An unknown key gives an empty list that cannot be changed. Otherwise a new list is built
        // with hidden entries removed, so callers never get the index's own list.
        List<ListEntry.BaseListItem> list = groupsByKey.get(keyId);
        if (list == null) {
            list = Collections.emptyList();
        } else {
            List<ListEntry.BaseListItem> notificationList = new LinkedList<>();
            for (ListEntry.BaseListItem t : list) {
                if (!t.isHidden()) {
                    notificationList.add(t);
                }
            }
            return notificationList;
        }
        return list;
    }

    /**
     * Calls on the listener to open a time picker.
     *
     * @param hour Hour of the notification time slot.
     * @param minute Minute of the notification time slot.
     * @param listener Listener passed as parameter.
     */
    @Override
    public void onReminderItemAction(int hour, int minute, TimePickerFragment.TimePickerListener listener) {
        // Stores the row that asked, because the picker calls back to this fragment. The row is
        // cleared on dismiss so that a later picker does not send its result to an old row.
        timePickerListener = listener;
        TimePickerFragment.newInstance(hour, minute, TimePickerFragment.TimePickerAllowedType.All, null)
                .setAcceptText(getString(R.string.wp_generic_ok))
                .setRejectText(getString(R.string.wp_todo_personalize_timepicker_cancel))
                .setListener(this)
                .show(getFragmentManager(), ".companion.ManageScheduleHostFragment#timePicker");
    }

    /**
     * Callback method for the time picker. Forwards the selected time to the listener.
     *
     * @param fragment Time picker fragment
     * @param hour Hour of the selected time
     * @param minutes Minute of the selected time
     * @return Boolean variable to indicate if time is set successfully.
     */
    @Override
    public boolean onTimeSet(TimePickerFragment fragment, int hour, int minutes) {
        if (timePickerListener != null) {
            timePickerListener.onTimeSet(fragment, hour, minutes);
        }
        // Always true, whether or not a row listener is set.
        return true;
    }

    /**
     * Callback method for the time picker.
     *
     * @param accepted Boolean variable to indicate if time is accepted by the user.
     */
    @Override
    public void onDismissed(boolean accepted) {
        if (timePickerListener != null) {
            timePickerListener.onDismissed(accepted);
            timePickerListener = null;
        }
    }

    /**
     * Adds the ReminderGroupsFragment and ReminderSettingsFragment fragments.
     */
    private void setupChildFragments() {
        // Looks up the children by tag first, so that after recreation the restored fragments are
        // used again and no second copy is added. Both share one container.
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        scheduleDataFragment = (ReminderSettingsFragment) manager.findFragmentByTag("ToDo.reminders.ManageScheduleDataFragment");
        if (scheduleDataFragment == null) {
            scheduleDataFragment = ReminderSettingsFragment.newInstance(getPatientContext());
        }
        if (!scheduleDataFragment.isAdded()) {
            transaction.add(R.id.wp_schedule_fragment_container, scheduleDataFragment, "ToDo.reminders.ManageScheduleDataFragment");
        }

        scheduleDisplayFragment = (ReminderGroupsFragment) manager.findFragmentByTag("ToDo.reminders.ManageScheduleDisplayFragment");
        if (scheduleDisplayFragment == null) {
            scheduleDisplayFragment = ReminderGroupsFragment.newInstance(getPatientContext());
        }
        if (!scheduleDisplayFragment.isAdded()) {
            transaction.add(R.id.wp_schedule_fragment_container, scheduleDisplayFragment, "ToDo.reminders.ManageScheduleDisplayFragment");
        }

        // Runs the transaction at once so both child fields are attached before any callback
        // reaches them.
        if (!transaction.isEmpty()) {
            transaction.commit();
            manager.executePendingTransactions();
        }
    }

    private PatientContext getPatientContext() {
        PatientContext ctx = null;
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            ctx = getArguments().getParcelable("ToDo_PatientContext");
        }
        return ctx;
    }

    /**
     * Notifies the view when time zone change request is sent.
     */
    @Override
    public void onTimeZoneSaveStarted() {
        scheduleDisplayFragment.notifyTimeZoneChanging();
    }

    /**
     * Notifies the view if the time zone setting save fails.
     */
    @Override
    public void onTimeZoneSaveFailed() {
        scheduleDisplayFragment.notifyTimeZoneRowChanged();
    }

    /**
     * Notifies the view if the notification group load fails.
     */
    @Override
    public void onNotificationGroupsLoadFailed() {
        scheduleDisplayFragment.updateViewIfReady();
    }

    /**
     * Checks if the save is still in progress
     *
     * @return Boolean variable which represents if the save is in progress.
     */
    @Override
    public boolean isSaveInProgress() {
        return scheduleDataFragment.isSaveInProgress();
    }

    @Override
    public void onTimeZoneSelectionStopped()
    {
        // Putting the title back also shows the list to accessibility again after a drilldown
        // returns.
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_schedule_act_title);
        setAccessibilityVisible(true);
    }

    @Override
    public void onTimeZoneSelectionClosing() {
        scheduleDisplayFragment.setAlertEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_schedule_act_title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            hostRef = new WeakReference<>((IComponentHost)context);
        } else {
            // The host must implement IComponentHost; any other host fails straight away on
            // attach.
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SETTING_UPDATED)) {
            settingUpdated = savedInstanceState.getBoolean(KEY_SETTING_UPDATED);
        }

        // The index is built before the child fragments are created, so the groups fragment can
        // read task lists as soon as it binds.
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            ListEntry taskList = (ListEntry) SessionCache.get("ToDo.ToDoDataHolder#KEY_TO_DO_TASKS", getPatientContext().getPatient().getIdentifier());
            // indexGroups uses the taskList to set up the groupsByKey mapper in this.
            if (taskList != null) {
                indexGroups(taskList.getItems());
            }
        }
        setupChildFragments();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_todo_manage_reminder_schedule_fragment, container, false);
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every menu item the host added, so this screen shows no options.
        menu.clear();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_schedule_act_title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(KEY_SETTING_UPDATED, settingUpdated);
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
        // Reports back to the target every time the fragment stops, not only when the user leaves
        // the screen.
        Fragment targetFragment = this.getTargetFragment();
        if (targetFragment != null && targetFragment instanceof TaskHostResultListener) {
            if (settingUpdated) {
                ((TaskHostResultListener) targetFragment).onTaskHostResult(HostType.MANAGE_REMINDER_SCHEDULE_HOST, DialogResult.OK, null);
            } else {
                ((TaskHostResultListener) targetFragment).onTaskHostResult(HostType.MANAGE_REMINDER_SCHEDULE_HOST, DialogResult.CANCEL, null);
            }
        }
    }
}
