package epic.mychart.android.library.location;

import android.app.AlarmManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.location.models.AppointmentArrivalEventTracker;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.location.services.AppointmentArrivalService;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for managing the monitoring of appointments for arrival events.
 */
public class AppointmentArrivalMonitoringManager extends BroadcastReceiver  {
    /**
     * Stops only the stored appointment for the org when the csn is blank or matches its CSN. If
     * nothing is stored or the csn differs, every appointment is stopped.
     */
    private static void stopMonitoringMatching(Context context, String orgId, String csn) {
        MonitoredForArrivalAppointment appointmentToStop = AppointmentArrivalStorage.getInstance().getAppointment(context, orgId, false);
        if (appointmentToStop == null || (!StringUtils.isNullOrWhiteSpace(csn) && !appointmentToStop.getCsn().equals(csn))) {
            stopAllMonitoring(context);
        } else {
            stopMonitoringAppointment(context, appointmentToStop);
        }
    }

    /**
     * Stop monitoring the current org's appointment if it matches the given csn (any appointment if the csn is
     * null); otherwise stop monitoring all appointments. Any snooze alarm is cancelled as well.
     * @param context The application context.
     * @param csn The CSN of the appointment whose state has changed, or null.
     */
    public static void refreshOrgMonitoring(Context context, String csn) {
        String orgId = getCurrentOrgId();
        // With no current org there is nothing to match, but the snooze alarm below is still
        // cancelled.
        if (!TextUtil.isEmpty(orgId)) {
            stopMonitoringMatching(context, orgId, csn);
        }
        // Should clear any previous snooze when refreshing monitoring
        cancelSnoozeAlarm(context);
    }

    /**
     * Get the current monitored appointment for the current organization.
     * @return the current monitored appointment for the current organization.
     */
    public static MonitoredForArrivalAppointment getCurrentMonitoredAppointment(Context context) {
        String orgId = getCurrentOrgId();
        if (TextUtil.isEmpty(orgId)) {
            return null;
        }
        return getActiveAppointment(context, orgId, false);
    }

    /**
     * Saves again every stored appointment that is in a monitored phase and restarts its alarm or arrival
     * monitoring.
     * @param context The application context.
     */
    public static void rescheduleMonitoring(Context context) {
        // Stored appointments are taken out and only those in a monitored phase are saved back, so
        // appointments in any other phase are dropped from storage. Each one is saved before its
        // alarm or service starts again.
        List monitoredAppts = AppointmentArrivalStorage.getInstance().takeAllAppointments(context);
        for (Object appt : monitoredAppts) {
            MonitoredForArrivalAppointment appointment = (MonitoredForArrivalAppointment)appt;
            MonitoredForArrivalAppointment.MonitoringPhase phase = appointment.getMonitoringPhase();
            if (phase == MonitoredForArrivalAppointment.MonitoringPhase.ALARM_MANAGER) {
                AppointmentArrivalStorage.getInstance().saveAppointment(context, appointment);
                scheduleArrivalAlarm(context, appointment);
            } else if (phase == MonitoredForArrivalAppointment.MonitoringPhase.ARRIVAL_WINDOW) {
                AppointmentArrivalStorage.getInstance().saveAppointment(context, appointment);
                startArrivalMonitoring(context, appointment);
            }
        }
    }

    /**
     * Stop monitoring all stored appointments and cancel any snooze alarm.
     * @param context The application context.
     */
    public static void stopAllMonitoring(Context context) {
        // Storage is emptied first, and then each alarm is cancelled and a stop broadcast is sent
        // for it.
        List monitoredAppts = AppointmentArrivalStorage.getInstance().takeAllAppointments(context);
        for (Object appt : monitoredAppts) {
            MonitoredForArrivalAppointment apt = (MonitoredForArrivalAppointment)appt;
            if (apt != null) {
                stopMonitoringAppointment(context, apt);
            }
        }
        // Should clear any previous snooze when cancelling monitoring
        cancelSnoozeAlarm(context);
    }

    /**
     * Refresh monitoring for the current organization regardless of CSN.
     */
    public static void refreshAllMonitoring(Context context) {
        refreshOrgMonitoring(context, null);
    }

    /**
     * Schedules an alarm for the specified appointment that is likely to start arrival monitoring for the specified
     * appointment.
     */
    private static void scheduleArrivalAlarm(Context context, MonitoredForArrivalAppointment appointment) {
        AlarmManager systemAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = createArrivalIntent(context, appointment);
        // RTC_WAKEUP with setExact fires at the appointment's wall-clock alarm time even while the
        // device sleeps.
        systemAlarmManager.setExact(AlarmManager.RTC_WAKEUP, appointment.getArrivalWindowStartMillis(), alarmIntent);
    }

    private static PendingIntent createSnoozeIntent(Context context, final MonitoredForArrivalAppointment appointment) {
        Intent alarmIntent = new Intent(context, AppointmentArrivalMonitoringManager.class);
        if (appointment != null) {
            alarmIntent.putExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT", appointment.getEncryptedJson());
        }
        alarmIntent.putExtra("apptsnooze", true);
        // A single fixed request code means only one snooze alarm exists at a time, and
        // FLAG_CANCEL_CURRENT replaces any pending one. Because cancelling matches on request code
        // and target rather than extras, a null appointment can be used to cancel.
        return PendingIntent.getBroadcast(context, 766693, alarmIntent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Gets the base org ID for the current context.
     * @return The base org ID.
     */
    public static String getCurrentOrgId() {
        String identifier = null;
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            identifier = ContextProvider.get().getContext().getOrganization().getIdentifier();
        }

        // A null or empty identifier is returned unchanged; otherwise it is reduced to its base
        // org id.
        return !TextUtil.isEmpty(identifier) ? StringUtils.getBaseOrgId(identifier) : identifier;
    }

    /**
     * Gets all monitored appointments in this device.
     *
     * @param context The application context.
     * @return A list of monitored appointments for this device.
     */
    public static List getMonitoredAppointments(Context context) {
        List allAppts = AppointmentArrivalStorage.getInstance().getAllAppointments(context);
        List monitoredAppointments = new ArrayList();
        for (Object appt : allAppts) {
            MonitoredForArrivalAppointment appointment = (MonitoredForArrivalAppointment)appt;
            // Null entries and appointments outside ALARM_MANAGER or ARRIVAL_WINDOW are left out.
            // Unlike takeAllAppointments, this leaves storage unchanged.
            if (appointment != null && (appointment.getMonitoringPhase() == MonitoredForArrivalAppointment.MonitoringPhase.ALARM_MANAGER ||
                    appointment.getMonitoringPhase() == MonitoredForArrivalAppointment.MonitoringPhase.ARRIVAL_WINDOW)) {
                monitoredAppointments.add(appointment);
            }
        }
        return monitoredAppointments;
    }

    private static void broadcastStopMonitoring(Context context, MonitoredForArrivalAppointment appointment) {
        Intent intent = new Intent("epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_STOP_MONITORING_APPOINTMENT");
        intent.putExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT", appointment.getEncryptedJson());
        BroadcastManager.sendLocalBroadcast(context, intent);
    }

    /**
     * Returns the stored appointment for the given org if it is in a monitored phase, otherwise null.
     */
    public static MonitoredForArrivalAppointment getActiveAppointment(Context context, String orgId, boolean isFinalization) {
        MonitoredForArrivalAppointment appt = AppointmentArrivalStorage.getInstance().getAppointment(context, orgId, isFinalization);
        if (appt == null) {
            return null;
        }

        MonitoredForArrivalAppointment.MonitoringPhase phase = appt.getMonitoringPhase();
        if (phase != MonitoredForArrivalAppointment.MonitoringPhase.ALARM_MANAGER &&
                phase != MonitoredForArrivalAppointment.MonitoringPhase.ARRIVAL_WINDOW){
            return null;
        }
        return appt;
    }

    private static PendingIntent createArrivalIntent(Context context, MonitoredForArrivalAppointment appointment) {
        // Use the appointment CSN as the request code so each appointment gets its own alarm.
        Intent alarmIntent = new Intent(context, AppointmentArrivalMonitoringManager.class);
        alarmIntent.putExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT", appointment.getEncryptedJson());
        // The CSN must parse as a long or this throws. The modulo is taken before the cast to int,
        // so large CSNs are reduced rather than truncated; two CSNs can still share one request
        // code and replace each other's alarm.
        int pendingIntentId = (int) (Long.parseLong(appointment.getCsn()) % Integer.MAX_VALUE);
        return PendingIntent.getBroadcast(context, pendingIntentId, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private static void startArrivalMonitoring(Context context, MonitoredForArrivalAppointment appointment) {
        String encryptedAppointment = appointment.getEncryptedJson();
        if (!TextUtil.isEmpty(encryptedAppointment)) {
            startArrivalService(context, encryptedAppointment);
        }
    }

    private static void cancelArrivalAlarm(Context context, MonitoredForArrivalAppointment appointment) {
        AlarmManager systemAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The intent is rebuilt with the same request code and target, so it matches the alarm
        // scheduled for this appointment.
        systemAlarmManager.cancel(createArrivalIntent(context, appointment));
    }

    /**
     * Cancels the snooze alarm, if one is currently scheduled.
     *
     * @param context The application context.
     */
    public static void cancelSnoozeAlarm(Context context) {
        AlarmManager systemAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        systemAlarmManager.cancel(createSnoozeIntent(context, null));
    }

    /**
     * Handle the user's choice of foreground location setting, and stop arrival monitoring if the
     * user has revoked the required foreground location permission for app usage.
     *
     * @param context The application context.
     * @param locationAccessResult The current foreground location access result.
     *
     */
    public static void onLocationAccessResult(Context context, AccessResult locationAccessResult) {
        // Acts only when the app permission is missing while the setting still says location is
        // allowed, so a repeated result does nothing.
        if (locationAccessResult == AccessResult.MISSING_APP_PERMISSION && LocationUtil.isForegroundLocationAllowed()) {
            LocationUtil.setLocationAllowed(false);
            stopAllMonitoring(context);
            BroadcastManager.sendLocalBroadcast(context, "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_SETTINGS_CHANGED");
            Toast.makeText(context, R.string.wp_appointment_arrival_disabled_notification_missing_permissions, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String encryptedAppointment = intent.getStringExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT");
        if (!TextUtil.isEmpty(encryptedAppointment)) {
            // A snooze alarm hands the appointment straight to arrival handling. Any other alarm
            // starts the arrival service.
            boolean isSnooze = intent.getBooleanExtra("apptsnooze", false);
            if (isSnooze) {
                AppointmentLocationManager.handleArrival(context, new MonitoredForArrivalAppointment(encryptedAppointment));
            } else {
                startArrivalService(context, encryptedAppointment);
            }
        }
    }

    /**
     * Start the Arrival Service with a given appointment.
     * @param encryptedAppointment The encrypted appointment to monitor.
     */
    private static void startArrivalService(Context context, String encryptedAppointment) {
        if (!TextUtil.isEmpty(encryptedAppointment)) {
            MonitoredForArrivalAppointment appointment = new MonitoredForArrivalAppointment(encryptedAppointment);
            // An expired appointment is skipped quietly, with no service started and no
            // notification shown.
            if (appointment.getArrivalWindowEndMillis() < System.currentTimeMillis()) {
                // don't start the arrival service once the monitoring end time has passed
                return;
            }
            Intent arrivalIntent = new Intent(context, AppointmentArrivalService.class);
            arrivalIntent.putExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT", encryptedAppointment);
            // From Android 12 a foreground service start can be refused while the app is in the
            // background. The refusal is shown to the user as a notification on the arrival
            // channel instead of crashing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    context.startForegroundService(arrivalIntent);
                } catch (ForegroundServiceStartNotAllowedException e) {
                    NotificationUtil.showApplicationError(context, NotificationUtil.ensureArrivalChannel(context), context.getString(R.string.wp_appointment_arrival_service_error, MyChartManager.getApplicationName(context)), appointment.getOrgId());
                }
            } else {
                context.startForegroundService(arrivalIntent);
            }
        }
    }

    /**
     * Snoozes the given appointment for two minutes.
     */
    public static void snoozeArrival(Context context, MonitoredForArrivalAppointment appointment) {
        if (appointment == null) {
            return;
        }

        // 120000 ms equals 2 minutes. For example, a monitoring end of now+90000 ms is before this
        // time, so no snooze is set.
        long twoMinutesFromNow = System.currentTimeMillis() + 120000L;
        boolean appointmentStillSoon = appointment.getArrivalWindowEndMillis() >= twoMinutesFromNow;

        // When monitoring would end before the snooze fires, nothing is scheduled and the
        // appointment is left unmarked.
        if (appointmentStillSoon) {
            // The flag is set on this object only; the appointment is not saved here.
            appointment.setSnoozed(true);
            AlarmManager systemAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = createSnoozeIntent(context, appointment);
            systemAlarmManager.setExact(AlarmManager.RTC_WAKEUP, twoMinutesFromNow, alarmIntent);
        }
    }

    /**
     * Saves the specified appointment, records a visit-tracked arrival event for it, and resumes
     * monitoring according to its current phase.
     *
     * @param context      The application context.
     * @param appointment  The appointment for which self-arrival is being tracked.
     */
    public static void markVisitArrived(Context context, MonitoredForArrivalAppointment appointment) {
        // The phase is read before saving so that the branch below uses the phase the appointment
        // had when passed in.
        final MonitoredForArrivalAppointment.MonitoringPhase monitoringPhase = appointment.getMonitoringPhase();

        // Save the appointment, then record the arrival event.
        AppointmentArrivalStorage.getInstance().saveAppointment(context, appointment);
        AppointmentArrivalEventTracker.Companion.recordEvent(context,
                AppointmentArrivalEventTracker.ArrivalEventType.VISIT_TRACKED,
                appointment.getCsn(),
                appointment.getPatientIndex(),
                appointment.getSelfArrivalMechanism());

        if (monitoringPhase == MonitoredForArrivalAppointment.MonitoringPhase.ALARM_MANAGER) {
            scheduleArrivalAlarm(context, appointment);
        } else if (monitoringPhase == MonitoredForArrivalAppointment.MonitoringPhase.ARRIVAL_WINDOW) {
            startArrivalMonitoring(context, appointment);
        }
    }

    /**
     * Stop monitoring a specific appointment.
     * @param context The application context.
     * @param apptToStop The appointment to stop monitoring.
     */
    public static void stopMonitoringAppointment(Context context, MonitoredForArrivalAppointment apptToStop) {
        // Removing it from storage first keeps later reschedules from bringing it back.
        AppointmentArrivalStorage.getInstance().removeAppointment(context, apptToStop);
        cancelArrivalAlarm(context, apptToStop);
        broadcastStopMonitoring(context, apptToStop);
    }
}
