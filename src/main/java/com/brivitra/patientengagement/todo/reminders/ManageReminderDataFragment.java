/*
 * Loads the patient's notification settings through a web service, keeps them in memory, and
 * answers the host's questions about them through many one-line getters, then sends edited
 * settings back. Both requests use the patient context stored in the fragment arguments. Each
 * reports its outcome to the parent fragment through ManageReminderDataListener, and those
 * callbacks are skipped once the fragment is detached. The cached settings start empty in onCreate
 * and are replaced by a successful load, while status moves from NOT_STARTED to IN_PROGRESS and
 * then to COMPLETED or ERROR. A successful save updates the cached copy only for kinds the loaded
 * settings report as supported, and times cross the service as a string of seconds after midnight
 * GMT.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceLocator;
import com.brivitra.patientengagement.todo.enums.TaskStatus;
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.models.service.GetNotificationSettingsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Fragment to retrieve and manage all manage reminder data
 */
public class ManageReminderDataFragment
    extends Fragment
{

    /**
     * Argument key for the parcelled PatientContext; newInstance writes it and getPatientContext
     * reads it back.
     */
    private static final String PC_TAG = "ToDo_PatientContext";

    /**
     * Cached settings, never null after onCreate, so the getters below can run before the load
     * finishes and then read the values of an empty NotificationSetting.
     */
    private NotificationSetting settings;
    /**
     * Load progress as reported by getStatus; saving never changes it.
     */
    private TaskStatus status;
    /**
     * Parent fragment, set in onAttach and cleared in onDetach; every callback checks it for null
     * because a request can finish after detach.
     */
    private ManageReminderDataListener listener;

    /**
     * Outcome callbacks for the load and the save; the parent fragment must implement it or
     * onAttach throws.
     */
    public interface ManageReminderDataListener
    {
        void onSettingsLoaded();

        void onSettingsLoadFailed();

        void onSettingsSaved();

        void onSettingsSaveFailed();
    }

    /**
     * Stores the patient context in the arguments so it is restored with the fragment;
     * loadSettings and saveSettings send nothing when it is null.
     */
    public static ManageReminderDataFragment newInstance(PatientContext patientContext)
    {
        ManageReminderDataFragment fragment = new ManageReminderDataFragment();
        Bundle args = new Bundle();
        args.putParcelable(PC_TAG, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The listener comes from the parent fragment, not the activity, because the host fragment
        // adds this one as a child.
        final Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ManageReminderDataListener)
        {
            listener = (ManageReminderDataListener) parentFragment;
        }
        else
        {
            throw new IllegalArgumentException(parentFragment.toString() + " must implement " + ManageReminderDataListener.class.getName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, so onCreate, and with it the load below, runs
        // once per instance and a request in flight reports back to the same object.
        setRetainInstance(true);
        settings = new NotificationSetting();

        // Stays NOT_STARTED if loadSettings finds no patient, since only a real request moves it
        // to IN_PROGRESS.
        status = TaskStatus.NOT_STARTED;
        loadSettings();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // From here on, late web service callbacks find a null listener and skip notifying.
        listener = null;
    }

    /**
     * Each lifecycle override reports to the AppDynamics agent before calling super.
     */
    @Override
    public void onPause()
    {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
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
    }

    /**
     * Marks status IN_PROGRESS and then sends the request; with no patient context or no patient
     * it returns with no callback, leaving status NOT_STARTED.
     */
    private void loadSettings()
    {
        if (getPatientContext() != null && getPatientContext().getPatient() != null)
        {
            status = TaskStatus.IN_PROGRESS;
            ToDoWebServiceLocator.getInstance().getToDoChanges(getPatientContext())
                    .setCompleteListener(new OnWebServiceCompleteListener<GetNotificationSettingsServiceResponse>()
                    {
                        @Override
                        public void onWebServiceComplete(GetNotificationSettingsServiceResponse response)
                        {
                            // The response is read with the patient context, and the result
                            // replaces the empty settings made in onCreate.
                            settings = response.getSettings(getPatientContext());
                            status = TaskStatus.COMPLETED;
                            // Reading the field once keeps the null check and the call on the same
                            // reference.
                            final ManageReminderDataListener listener = ManageReminderDataFragment.this.listener;
                            if (listener != null)
                            {
                                listener.onSettingsLoaded();
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener()
                    {
                        @Override
                        public void onWebServiceError(WebServiceFailedException ex)
                        {
                            // The toast needs an activity, so it is skipped when none is attached,
                            // while status and the listener are still updated.
                            if (getActivity() != null)
                            {
                                ToastUtil.makeText(getActivity(), R.string.wp_todo_personalize_service_load_notification_settings_failed, Toast.LENGTH_LONG).show();
                            }
                            status = TaskStatus.ERROR;
                            final ManageReminderDataListener listener = ManageReminderDataFragment.this.listener;
                            if (listener != null)
                            {
                                listener.onSettingsLoadFailed();
                            }
                        }
                    })
                    .run();
        }
    }

    /**
     * Reads the arguments on every call; null when they are missing or lack the key.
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
     * Returns false when any kind is changeable (its getCanChange flag) but not supported (its
     * getIs...Supported flag). For example, daily digest changeable but unsupported gives false.
     * All seven kinds are checked and true is returned only if none fails.
     */
    public boolean areDependenciesSatisfied()
    {
        if (isEmailReminderSet() && !isEmailEnabled())
        {
            return false;
        }
        if (isTextReminderSet() && !isTextEnabled())
        {
            return false;
        }
        if (isPushReminderSet() && !isPushEnabled())
        {
            return false;
        }
        if (isCallReminderSet() && !isCallEnabled())
        {
            return false;
        }
        if (isVoicemailReminderSet() && !isVoicemailEnabled())
        {
            return false;
        }
        if (isMailReminderSet() && !isMailEnabled())
        {
            return false;
        }
        if (isAppReminderSet() && !isAppEnabled())
        {
            return false;
        }
        return true;
    }

    /**
     * True if the loaded settings report at least one of the seven kinds as supported.
     */
    public boolean isAnyReminderEnabled()
    {
        return isEmailEnabled() || isTextEnabled() || isPushEnabled() ||
                isCallEnabled() || isVoicemailEnabled() || isMailEnabled() || isAppEnabled();
    }

    public void saveReminderSettings(boolean dailyDigestScheduled, Date digestTime, boolean generaltaskEnabled,
                                     boolean medicationTaskEnabled, boolean questionnaireTaskEnabled,
                                     boolean flowsheetTaskEnabled, boolean educationTaskEnabled,
                                     boolean appointmentTaskEnabled)
    {
        if (ToDoUtils.canPersonalizeTaskTimeForUser(getPatientContext()))
        {
            NotificationSetting newSettings = new NotificationSetting();
            newSettings.setReceiveDailyDigest(dailyDigestScheduled);
            // Stored as seconds after midnight GMT, so 08:15 GMT becomes "29700"; a null time
            // becomes an empty string.
            newSettings.setDailyDigestTimeUTC(formatTime(digestTime));
            newSettings.setReceiveGeneralTaskReminders(generaltaskEnabled);
            newSettings.setReceiveMedicationTaskReminders(medicationTaskEnabled);
            newSettings.setReceiveQuestionnaireTaskReminders(questionnaireTaskEnabled);
            newSettings.setReceiveFlowsheetTaskReminders(flowsheetTaskEnabled);
            newSettings.setReceiveEducationTaskReminders(educationTaskEnabled);
            newSettings.setReceiveAppointmentTaskReminders(appointmentTaskEnabled);
            saveSettings(newSettings);
        }
        else
        {
            listener.onSettingsSaveFailed();
        }
    }

    /**
     * True if any of the seven receive flags is on, the daily digest included.
     */
    private boolean anyNotificationEnabled(NotificationSetting setting)
    {
        return setting.getReceiveDailyDigest() || setting.getReceiveGeneralTaskReminders()
                || setting.getReceiveMedicationTaskReminders() || setting.getReceiveQuestionnaireTaskReminders()
                || setting.getReceiveFlowsheetTaskReminders() || setting.getReceiveEducationTaskReminders()
                || setting.getReceiveAppointmentTaskReminders();
    }

    /**
     * Sends the new setting together with its summary values; without a patient context or patient
     * nothing is sent and no callback fires.
     */
    private void saveSettings(final NotificationSetting setting)
    {
        if (getPatientContext() != null && getPatientContext().getPatient() != null)
        {
            // True when at least one receive flag in the new setting is on; with the digest off
            // and only medication reminders on it is still true.
            final boolean remindersExist = anyNotificationEnabled(setting);
            boolean dailyDigestEnabled = setting.getReceiveDailyDigest();
            String dailyDigestTimeUTC = setting.getDailyDigestTimeUTC();

            ToDoWebServiceLocator.getInstance().updateNotificationSettings(getPatientContext(), remindersExist, dailyDigestEnabled, dailyDigestTimeUTC, setting)
                    .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>()
                    {
                        @Override
                        public void onWebServiceComplete(SingleWebServiceResponse response)
                        {
                            // The saved values are copied into the cache one kind at a time, each
                            // only when the loaded settings mark that kind as supported, and
                            // unsupported kinds keep their loaded values. The digest flag and the
                            // digest time share the same check. Nothing is fetched again from the
                            // server after a save.
                            if (isEmailEnabled())
                            {
                                settings.setReceiveDailyDigest(setting.getReceiveDailyDigest());
                            }

                            if (isEmailEnabled())
                            {
                                settings.setDailyDigestTimeUTC(setting.getDailyDigestTimeUTC());
                            }

                            if (isTextEnabled())
                            {
                                settings.setReceiveGeneralTaskReminders(setting.getReceiveGeneralTaskReminders());
                            }

                            if (isCallEnabled())
                            {
                                settings.setReceiveMedicationTaskReminders(setting.getReceiveMedicationTaskReminders());
                            }

                            if (isVoicemailEnabled())
                            {
                                settings.setReceiveQuestionnaireTaskReminders(setting.getReceiveQuestionnaireTaskReminders());
                            }

                            if (isMailEnabled())
                            {
                                settings.setReceiveFlowsheetTaskReminders(setting.getReceiveFlowsheetTaskReminders());
                            }

                            if (isPushEnabled())
                            {
                                settings.setReceiveEducationTaskReminders(setting.getReceiveEducationTaskReminders());
                            }

                            if (isAppEnabled())
                            {
                                settings.setReceiveAppointmentTaskReminders(setting.getReceiveAppointmentTaskReminders());
                            }

                            final ManageReminderDataListener listener = ManageReminderDataFragment.this.listener;
                            if (listener != null)
                            {
                                listener.onSettingsSaved();
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener()
                    {
                        @Override
                        public void onWebServiceError(WebServiceFailedException ex)
                        {
                            // A failed save leaves status and the cache unchanged; only the toast
                            // and the listener report it.
                            if (getActivity() != null)
                            {
                                ToastUtil.makeText(getActivity(), R.string.wp_todo_personalize_service_save_notification_settings_failed, Toast.LENGTH_LONG).show();
                            }
                            final ManageReminderDataListener listener = ManageReminderDataFragment.this.listener;
                            if (listener != null)
                            {
                                listener.onSettingsSaveFailed();
                            }
                        }
                    }).run();
        }
    }

    /**
     * Reads the cached receive flags, not the canChange or supported ones.
     */
    public boolean hasAnyReminderSet()
    {
        return anyNotificationEnabled(settings);
    }

    /**
     * Each getter in this group reads one canChange flag of the cached settings: email for daily
     * digest, text for general, push for education, call for medication, voicemail for
     * questionnaire, mail for flowsheet and app for appointment.
     */
    public boolean isEmailReminderSet()
    {
        return settings.getCanChangeDailyDigest();
    }

    public boolean isTextReminderSet()
    {
        return settings.getCanChangeGeneralTaskReminder();
    }

    public boolean isPushReminderSet()
    {
        return settings.getCanChangeEducationTaskReminder();
    }

    public boolean isCallReminderSet()
    {
        return settings.getCanChangeMedicationTaskReminder();
    }

    public boolean isVoicemailReminderSet()
    {
        return settings.getCanChangeQuestionnaireTaskReminder();
    }

    public boolean isMailReminderSet()
    {
        return settings.getCanChangeFlowsheetTaskReminder();
    }

    public boolean isAppReminderSet()
    {
        return settings.getCanChangeAppointmentTaskReminder();
    }

    /**
     * This group reads the supported flags, pairing names with kinds as above.
     */
    public boolean isEmailEnabled()
    {
        return settings.getIsDailyDigestSupported();
    }

    public boolean isTextEnabled()
    {
        return settings.getIsGeneralTaskReminderSupported();
    }

    public boolean isPushEnabled()
    {
        return settings.getIsEducationTaskReminderSupported();
    }

    public boolean isCallEnabled()
    {
        return settings.getIsMedicationTaskReminderSupported();
    }

    public boolean isVoicemailEnabled()
    {
        return settings.getIsQuestionnaireTaskReminderSupported();
    }

    public boolean isMailEnabled()
    {
        return settings.getIsFlowsheetTaskReminderSupported();
    }

    public boolean isAppEnabled()
    {
        return settings.getIsAppointmentTaskReminderSupported();
    }

    /**
     * The single-flag getters from here read the receive flags, with the same pairing.
     */
    public boolean isEmailTimeSet()
    {
        return settings.getReceiveDailyDigest();
    }

    public boolean isTextReminderScheduled()
    {
        return settings.getReceiveGeneralTaskReminders();
    }

    public boolean isPushTimeSet()
    {
        return settings.getReceiveEducationTaskReminders();
    }

    public boolean isCallReminderScheduled()
    {
        return settings.getReceiveMedicationTaskReminders();
    }

    public boolean isVoicemailReminderScheduled()
    {
        return settings.getReceiveQuestionnaireTaskReminders();
    }

    public boolean isMailReminderScheduled()
    {
        return settings.getReceiveFlowsheetTaskReminders();
    }

    public boolean isAppTimeSet()
    {
        return settings.getReceiveAppointmentTaskReminders();
    }

    /**
     * True when the daily digest or any other kind can be changed.
     */
    public boolean hasEmailOrScheduled()
    {
        return isEmailReminderSet() || hasAnyScheduled();
    }

    /**
     * Covers the six kinds other than daily digest, using their canChange flags.
     */
    public boolean hasAnyScheduled()
    {
        return isTextReminderSet() || isPushReminderSet()
                || isCallReminderSet() || isVoicemailReminderSet()
                || isMailReminderSet() || isAppReminderSet();
    }

    /**
     * Converts to seconds after midnight in GMT, dropping seconds and the date. For 14:30 GMT:
     * 14*3600 + 30*60 = 52200, returned as "52200".
     */
    public String formatTime(Date time)
    {
        if (time == null)
        {
            return "";
        }

        Calendar c = Calendar.getInstance();
        c.setTime(time);
        // The zone is switched after setTime, so the hour and minute fields are read for the same
        // instant as seen in GMT rather than in the device zone.
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        int hrs = c.get(Calendar.HOUR_OF_DAY) * 3600;
        int mins = c.get(Calendar.MINUTE) * 60;
        return Long.toString(hrs + mins);
    }

    /**
     * Inverse of formatTime; a null or empty string gives null, and a non-numeric one makes
     * Integer.parseInt throw NumberFormatException.
     */
    public Date parseTime(String time)
    {
        if (time == null || time.isEmpty())
        {
            return null;
        }

        // The date comes from the current day. Hour and minute are zeroed and the stored seconds
        // go into SECOND, which the default lenient Calendar rolls over into hours and minutes, so
        // 52200 becomes 14:30.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        //we store daily digest time in just seconds
        c.set(Calendar.SECOND, Integer.parseInt(time));
        // Set before getTime, so the fields above are resolved in GMT when the time is computed.
        c.setTimeZone(TimeZone.getTimeZone("GMT"));

        return c.getTime();
    }

    /**
     * Returns the stored digest time, or the default when none is stored; the default falls on the
     * epoch day while parsed times fall on the current day.
     */
    public Date getReminderTime()
    {
        if (settings.getDailyDigestTimeUTC() == null || settings.getDailyDigestTimeUTC().isEmpty())
        {
            // default: 12:00 GMT
            return new Date(43200000L);
        }
        else
        {
            return parseTime(settings.getDailyDigestTimeUTC());
        }
    }

    /**
     * One of NOT_STARTED, IN_PROGRESS, COMPLETED or ERROR, as set by onCreate and loadSettings.
     */
    public TaskStatus getStatus()
    {
        return status;
    }

}
