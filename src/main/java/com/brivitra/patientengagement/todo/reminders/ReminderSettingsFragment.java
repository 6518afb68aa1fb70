package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceLocator;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.service.GetPersonalizedGroupsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * A Fragment that loads todo notification groups.  The listener is informed of any error in loading
 * the notifications.
 */
public class ReminderSettingsFragment extends Fragment {

    /**
     * Only the parent fragment is used as the listener, and it is cleared in onDetach, so every
     * callback reads it into a local and null-checks it before calling.
     */
    private ReminderSettingsListener listener;
    private List<NotificationGroup> notificationGroups;
    /**
     * Holds 1 after a successful load, -1 after a failed one, and 0 from onCreate until either
     * callback runs.
     */
    private int loadStatus;
    private TimeZoneSetting timeZoneSetting;
    private boolean saveInProgress;

    /**
     * The patient context goes in the arguments bundle so that it survives the fragment being
     * recreated, and getPatientContext reads it back under the same key.
     */
    public static ReminderSettingsFragment newInstance(PatientContext patientContext) {
        ReminderSettingsFragment fragment = new ReminderSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a patient there is no request, so loadStatus stays 0 and the listener is never told
     * that loading ended.
     */
    private void fetchNotificationGroups() {
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        ToDoWebServiceLocator.getInstance().getToDoList(getPatientContext())
                .setCompleteListener(new OnWebServiceCompleteListener<GetPersonalizedGroupsServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(GetPersonalizedGroupsServiceResponse response) {
                        // The response's list replaces the empty list made in onCreate, so
                        // getNotificationGroups returns whatever the service gave.
                        notificationGroups = response.getGroups();
                        timeZoneSetting = response.getTimeZoneSetting();
                        loadStatus = 1;
                        // Reading the field into a local first means the null check and the call
                        // use the same reference.
                        ReminderSettingsListener toInform = listener;
                        if (toInform != null) {
                            toInform.onNotificationGroupsLoaded();
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException error) {
                        // The toast is shown before the listener is told, so the user sees the
                        // error even when no listener is attached.
                        ToastUtil.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                        loadStatus = -1;
                        ReminderSettingsListener toInform = listener;
                        if (toInform != null) {
                            toInform.onNotificationGroupsLoadFailed();
                        }
                    }
                })
                .run();
    }

    // PUBLIC

    public TimeZoneSetting getTimeZoneSetting()
    {
        return this.timeZoneSetting;
    }

    /**
     * Get the ToDo notification groups. If no notification groups exist or error occurred, an
     * empty list is returned
     * @return A list of ToDo notification groups
     */
    public List<NotificationGroup> getNotificationGroups() {
        return notificationGroups;
    }

    /**
     * Get the status of the notification groups load
     * @return 1 for successful load, 0 for first/ongoing attempt, -1 for error
     */
    public int getLoadStatus() {
        return loadStatus;
    }

    /**
     * Whether the settings are currently being saved (for any setting)
     */
    public boolean isSaveInProgress() {
        return saveInProgress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so onCreate runs once across configuration changes and the
        // fetch is not repeated on rotation.
        setRetainInstance(true);
        // An empty list stands in until the load completes, so callers that iterate it before then
        // see no groups.
        notificationGroups = new ArrayList<>();
        loadStatus = 0;
        saveInProgress = false;
        // The fetch starts here, before onAttach has been paired with a view, so results can
        // arrive when no listener is set. They are still kept in the fields.
        fetchNotificationGroups();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment must implement the listener. When there is no parent fragment,
        // toInform is null and toString throws a NullPointerException instead of this message.
        Fragment toInform = ReminderSettingsFragment.this.getParentFragment();
        if (toInform instanceof ReminderSettingsListener) {
            listener = (ReminderSettingsListener) toInform;
        } else {
            throw new IllegalArgumentException(toInform.toString() + " must implement " +
                    ReminderSettingsListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach do not reach a parent fragment that is
        // going away.
        listener = null;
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
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    /**
     * Save a notification group
     * @param groupId id of the notification group that is updated
     * @param reminderTime time of the reminder in seconds after midnight GMT
     */
    public void updateReminderTime(final String groupId, final int reminderTime)
    {
        // When personalization is not allowed, the listener is told that the save failed without
        // calling the service. This path dereferences listener without a null check.
        if(ToDoUtils.canPersonalizeAssignedTaskTime(getPatientContext()))
        {
            saveReminderTime(groupId, reminderTime);
        }
        else
        {
            listener.onReminderTimeSaveFailed(groupId);
        }
    }

    /**
     * Follows the same gate as updateReminderTime: denied requests report onTimeZoneSaveFailed at
     * once.
     */
    public void updateTimeZone(final String timeZone)
    {
        if(ToDoUtils.canPersonalizeAssignedTaskTime(getPatientContext())) {
            saveTimeZone(timeZone);
        }
        else{
            listener.onTimeZoneSaveFailed();
        }
    }

    private void saveReminderTime(final String groupId, final int reminderTime)
    {
        // The flag is set after the patient check, so when the patient is missing it is not set
        // at all.
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        saveInProgress = true;

        ToDoWebServiceLocator.getInstance().getToDoTaskDetails(getPatientContext(), groupId, Integer.toString(reminderTime))
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response) {
                        // The local copy is updated only after the server accepts the change, so
                        // the cached groups match what was saved.
                        setGroupReminderTime(groupId, reminderTime);
                        saveInProgress = false;
                        ReminderSettingsListener isNotify = listener;
                        if (isNotify != null)
                        {
                            isNotify.onReminderTimeSaved(groupId);
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException error) {
                        ToastUtil.makeText(getContext(), R.string.wp_todo_personalize_save_failed, Toast.LENGTH_LONG).show();
                        saveInProgress = false;
                        ReminderSettingsListener isNotify = listener;
                        if (isNotify != null)
                        {
                            isNotify.onReminderTimeSaveFailed(groupId);
                        }
                    }
                }).run();
    }

    /**
     * Save the user's time zone setting
     * @param timeZone_map the time zone to save
     */
    private void saveTimeZone(final String timeZone_map)
    {
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        saveInProgress = true;
        // Observers are told the save has started before the request runs, so they can show a
        // pending state.
        listener.onTimeZoneSaveStarted();
        ToDoWebServiceLocator.getInstance().getToDoTask(this.getPatientContext(), timeZone_map)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>(){

                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response) {
                        // timeZoneSetting is only set by a successful load, so it may be null
                        // here.
                        if (timeZoneSetting != null) {
                            timeZoneSetting.setNotificationTimeZone(timeZone_map);
                        }
                        saveInProgress = false;
                        ReminderSettingsListener isNotify = listener;
                        if (isNotify != null)
                        {
                            isNotify.onTimeZoneSaved(timeZoneSetting != null
                                    ? timeZoneSetting.getNotificationTimeZoneTitle() : timeZone_map);
                        }
                    }

                })
                .setErrorListener(new OnWebServiceErrorListener(){

                    @Override
                    public void onWebServiceError(WebServiceFailedException error) {
                        // The time zone and alert saves share this failure message, while reminder
                        // time saves use their own.
                        ToastUtil.makeText(getContext(), R.string.wp_todo_settings_footer_servicefailed, Toast.LENGTH_LONG).show();
                        saveInProgress = false;
                        ReminderSettingsListener notify = listener;
                        if (notify != null)
                        {
                            notify.onTimeZoneSaveFailed();
                        }
                    }
                })
                .run();
    }

    /**
     * This checks canPersonalizeTaskTimeForUser, a different permission from the one the reminder
     * time and time zone saves use.
     */
    public void updateAlertWhenTimeZoneDiffers(final boolean alert)
    {
        if(ToDoUtils.canPersonalizeTaskTimeForUser(getPatientContext())) {
            saveAlertWhenTimeZoneDiffers(alert);
        }
        else{
            listener.onAlertSaveFailed();
        }
    }

    private void saveAlertWhenTimeZoneDiffers(final boolean alert){
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return ;
        }
        saveInProgress = true;
        ToDoWebServiceLocator.getInstance().setToDoNotifications(this.getPatientContext(), alert)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>(){

                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response) {
                        // Like the time zone save, this updates timeZoneSetting only when it has
                        // been loaded. The listener is given the saved value.
                        if (ReminderSettingsFragment.this.timeZoneSetting != null) {
                            ReminderSettingsFragment.this.timeZoneSetting.setAlertWhenTimeZoneDiffers(alert);
                        }
                        saveInProgress = false;
                        ReminderSettingsListener isNotify = listener;
                        if (isNotify != null)
                        {
                            isNotify.onAlertSaved(alert);
                        }
                    }

                })
                .setErrorListener(new OnWebServiceErrorListener(){

                    @Override
                    public void onWebServiceError(WebServiceFailedException error) {
                        ToastUtil.makeText(getContext(), R.string.wp_todo_settings_footer_servicefailed, Toast.LENGTH_LONG).show();
                        saveInProgress = false;
                        ReminderSettingsListener notify = listener;
                        if (notify != null)
                        {
                            notify.onAlertSaveFailed();
                        }
                    }
                })
                .run();
    }

    /**
     * groupId must be a decimal number, because Long.valueOf throws NumberFormatException
     * otherwise. If no loaded group has that number, group stays null and the last line throws.
     */
    private void setGroupReminderTime(String groupId, int reminderTime) {
        long groupLongId = Long.valueOf(groupId);
        NotificationGroup group = null;
        for (NotificationGroup item : notificationGroups) {
            if (item.getNumber() == groupLongId) {
                group = item;
                break;
            }
        }
        // The calendar keeps today's date in GMT and sets the time of day from reminderTime
        // seconds. For example, 30600 becomes 08:30:00 GMT, because SECOND overflows into hours
        // and minutes.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        // Milliseconds are not reset, so the stored time keeps the milliseconds from when the
        // Calendar was created.
        calendar.set(Calendar.SECOND, reminderTime);
        group.setPersonalizedTime(calendar.getTime());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved under a key that no code in this class reads back, and the cast needs
        // the list to be an ArrayList, which both the onCreate list and the service list must be.
        outState.putParcelableArrayList("companion.notification_groups", (ArrayList) notificationGroups);
        outState.putBoolean("companion.restoreSuccess", true);
    }

    /** Listener to be notified when updating todo notifications */
    public interface ReminderSettingsListener {

        /**
         * Called when the ToDo notification groups service has completed loading
         */
        void onNotificationGroupsLoaded();

        /** Called when the ToDo notification groups service has failed to load */
        void onNotificationGroupsLoadFailed();

        /**
         * Called when the service to save a notification group has successfully saved
         * @param groupId id of the saved notification group
         */
        void onReminderTimeSaved(String groupId);

        /**
         * Called when the service to save a notification group has failed to save
         * @param groupId id of the notification group that failed to save
         */
        void onReminderTimeSaveFailed(String groupId);

        /** Called when the service to save user's time zone has started */
        void onTimeZoneSaveStarted();

        /**Called when the service to save user's time zone has successfully saved
         * @param new_timezone_map the user time zone name.*/
        void onTimeZoneSaved(String new_timezone_map);

        /** Called when the service to save user's time zone failed to save*/
        void onTimeZoneSaveFailed();

        /**
         * Call when the service to save Alert when there was a time zone change completed successfully
         * @param isShown, isShown is true, the alert will show up, otherwise, it won't.
         */
        void onAlertSaved(boolean isShown);

        /**
         * Call when the service to save Alert when there was a time zone change completed unsuccessfully
         */
        void onAlertSaveFailed();
    }

    /** Model information about the notification/reminder settings */
    public interface ReminderSettingsModel {

        /**
         * Gets the notification groups
         * @return list of notification groups
         */
        List<NotificationGroup> getNotificationGroups();

        /**
         * Gets the notification groups for a group id
         * @param groupId id of group to fetch
         */
        List getNotificationGroupsFor(String groupId);

        /**
         * Get the status of the notification groups load
         * @return 1 for successful load, 0 for first/ongoing attempt, -1 for error
         */
        int getLoadStatus();

        /** Get the status of saving settings
         * @return true if in progress, false otherwise*/
        boolean isSaveInProgress();

        /**
         * Update the reminder time for a notification group
         * @param groupId id to update
         * @param reminderTime time of reminder in seconds after midnight GMT
         */
        void updateReminderTime(String groupId, int reminderTime);

        /**
         * Fetch the time zone setting of user.
         * @return a time zone object that has user time zone information
         */
        TimeZoneSetting getTimeZoneSetting();

        /**
         * Call when user choose update the time zone in Manage Reminders
         * @param timeZone the time zone to save
         */
        void updateTimeZone(String timeZone);

        /**
         * Call when a user make a change in alert setting
         * @param isShown, if true, the alert shows up when there was a time zone change.
         */
        void updateAlertWhenTimeZoneDiffers(boolean isShown);
    }
}
