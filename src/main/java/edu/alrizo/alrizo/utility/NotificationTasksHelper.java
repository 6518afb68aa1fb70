/*
 * Central lookup and bookkeeping for local notifications and the JobScheduler jobs that post them.
 * Each NotificationType maps to a channel id, a display name and an importance, and job type
 * strings map to a launch activity. Notification and job ids rotate through fixed ranges, so once
 * a range is used up the next id reuses its start. The current appointment and push notification
 * ids live in static fields shared by the whole process, and the push id is also kept in
 * UserPreferences. Cancelling by type works on two fronts: pending jobs are matched by their
 * "TYPE" extra, and posted notifications by whether their id falls in the type's range.
 */
package edu.alrizo.alrizo.utility;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.alrizo.patient.R;

import edu.alrizo.library.utility.Log;
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity;
import edu.alrizo.alrizo.ui.patient.appointments.AppointmentsActivity;

public class NotificationTasksHelper {

    public static final boolean FORCE_JOB_UPDATES = false;

    public static final String CONTENT_NOTIFICATION_JOB_TYPE = "CONTENT_NOTIFICATION";
    public static final String DOWNLOAD_NOTIFICATION_JOB_TYPE = "DOWNLOAD_NOTIFICATION";
    public static final String APPOINTMENT_REMINDER_JOB_TYPE = "APPOINTMENT_REMINDER";
    public static final String PUSH_NOTIFICATION_JOB_TYPE = "PUSH_NOTIFICATION";
    public static final String NOTIFICATION_GROUP = "MAYO_CLINIC_NOTIFICATION_GROUP";
    public static final String UNKNOWN_JOB_TYPE = "UNKNOWN";
    /**
     * Appointment job ids cycle from 5000 through 5999. Job ids and notification ids are separate
     * id spaces, so sharing 5000 with APPOINTMENT_NOTIFICATION_ID_START causes no clash.
     */
    public static final int APPOINTMENT_JOB_ID_START = 5000;
    public static final int APPOINTMENT_JOB_ID_END = 5999;
    public static final int JOB_MAX_FOR_APPOINTMENT_REMINDER = 30;
    public static final int JOB_MAX_FOR_CONTENT_NOTIFICATION = 30;
    /**
     * Push job ids cycle from 4500 through 4520.
     */
    public static final int JOB_ID_PUSH_NOTIFICATION_START = 4500;

    public static final int PUSH_JOB_ID_END = 4520;
    public static final int ID_UPPER_BOUND = 6000;
    public static final int CONTENT_ID_RANGE = 14;
    /**
     * Appointment notification ids run from 5000 through 5020, which is 21 values.
     * nextAppointmentNotificationId can return 5000 + 20, and isAppointmentNotificationId includes
     * that value.
     */
    public static final int APPOINTMENT_NOTIFICATION_ID_START = 5000;
    public static final int APPOINTMENT_ID_RANGE = 20;
    /**
     * Push notification ids run from 4500 through 4505, which is 6 values, by the same
     * inclusive-end rule.
     */
    public static final int PUSH_NOTIFICATION_ID_START = 4500;
    public static final int PUSH_NOTIFICATION_ID_RANGE = 5;

    public static final String APPOINTMENT_CHANNEL_ID = "MAYO_CLINIC_APPOINTMENT_NOTIFICATION_CHANNEL";
    public static final String CONTENT_NOTIFICATION_CHANNEL_ID = "MAYO_CLINIC_CONTENT_NOTIFICATION_CHANNEL";
    public static final String PUSH_CHANNEL_ID = "MAYO_CLINIC_PUSH_NOTIFICATION_CHANNEL";
    public static final String SMART_DEVICE_CHANNEL_ID = "MAYO_CLINIC_SMART_DEVICE_NOTIFICATION_CHANNEL";

    /**
     * -1 is below every range, so the first next-id call for a type returns the start of its
     * range.
     */
    public static final int UNSET_APPOINTMENT_ID = -1;
    public static final int UNSET_PUSH_ID = -1;

    public static final String DEFAULT_CHANNEL_ID = "MAYO_CLINIC_CHANNEL";
    public static final String DEFAULT_CHANNEL_NAME = "Notifications";

    public static final int JOB_ID_SCHEDULE_PUSH_NOTIFICATION_FOR_CONTENT = 4555;
    public static final int PERIODIC_HOURS_BETWEEN_CONTENT_NOTIFICATION_DOWNLOADS = 24;
    public static final int PERIODIC_MINUTES_BETWEEN_CONTENT_NOTIFICATION_DOWNLOADS = 16;

    /**
     * Process-wide counters read and advanced by getNextNotificationId; the appointment counter
     * starts over at -1 whenever the class is loaded again.
     */
    public static int appointmentNotificationId = UNSET_APPOINTMENT_ID;
    public static int pushNotificationId = UNSET_PUSH_ID;

    public enum NotificationType {
        APPOINTMENT_REMINDER, CONTENT_NOTIFICATION, PUSH_NOTIFICATION, SMART_DEVICE;
    }

    /**
     * Returns false only when there is no context or no scheduler, because cancelAllExistingJobs
     * always reports true.
     */
    public static boolean cancelJobsForType(Context context, @NonNull NotificationType notificationType) {
        if (context != null) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                return NotificationTasksHelper.cancelAllExistingJobs(jobScheduler, notificationType);
            }
        }
        return false;
    }

    public static void cancelNotificationsForType(Context context, NotificationType notificationType) {
        // context must be non-null here; clearAllOfType checks this before calling.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only appointment and push notifications are cancelled; content and smart-device types
        // fall out of the switch without doing anything.
        switch (notificationType) {
            case APPOINTMENT_REMINDER:
            case PUSH_NOTIFICATION:
            if (notificationManager != null) {
                cancelMatchingNotifications(notificationManager, notificationType);
            }
        }
    }

    public static void cancelMatchingNotifications(@NonNull NotificationManager notificationManager, NotificationType notificationType) {
        StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
        // For example, cancelling PUSH_NOTIFICATION removes a shown notification with id 4503 but
        // leaves one with id 5003, which is in the appointment range.
        for (StatusBarNotification statusBarNotification : statusBarNotifications) {
            if (notificationType == NotificationType.APPOINTMENT_REMINDER && NotificationTasksHelper.isAppointmentNotificationId(statusBarNotification.getId())
                    || notificationType == NotificationType.PUSH_NOTIFICATION && NotificationTasksHelper.isPushNotificationId(statusBarNotification.getId())) {
                    notificationManager.cancel(statusBarNotification.getId());
            }
        }
    }

    public static boolean cancelAllExistingJobs(@NonNull JobScheduler jobScheduler, @NonNull NotificationType notificationType) {
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            // Jobs scheduled without a "TYPE" extra read as UNKNOWN and never match any type, so
            // they are not cancelled.
            String jobType = jobInfo.getExtras().getString("TYPE", UNKNOWN_JOB_TYPE);
            // The job id is passed along, but matching goes by the type string alone.
            if (NotificationTasksHelper.matchesJobType(notificationType, jobInfo.getId(), jobType)) {
                Log.d(NotificationTasksHelper.class.getSimpleName(), "Canceling job id " + jobInfo.getId());
                jobScheduler.cancel(jobInfo.getId());
            }
        }
        return true;
    }

    public static void clearNotifications(Context context) {
        // Content and smart-device jobs and notifications are left in place.
        NotificationTasksHelper.clearAllOfType(context, NotificationType.APPOINTMENT_REMINDER);
        NotificationTasksHelper.clearAllOfType(context, NotificationType.PUSH_NOTIFICATION);
    }

    public static void clearAllOfType(Context context, NotificationType notificationType) {
        // The null check covers both steps, since cancelNotificationsForType needs a context.
        if (context != null) {
            NotificationTasksHelper.cancelJobsForType(context, notificationType);
            NotificationTasksHelper.cancelNotificationsForType(context, notificationType);
        }
    }

    /**
     * Steps forward within [5000, 5020) and wraps otherwise: 5019 gives 5020, 5020 gives 5000, and
     * -1 or any other outside value gives 5000.
     */
    public static int nextAppointmentNotificationId(int id) {
        if (id >= APPOINTMENT_NOTIFICATION_ID_START && id < (APPOINTMENT_NOTIFICATION_ID_START + APPOINTMENT_ID_RANGE)) {
            return ++id;
        } else {
            return APPOINTMENT_NOTIFICATION_ID_START;
        }
    }

    public static int nextPushNotificationId(Context context, int id) {
        // With a context, the id argument is replaced by the stored one and the result is written
        // back; the caller's id only matters when context is null.
        if (context != null) {
            UserPreferences alriZoPrefs = new UserPreferences(context);
            id = alriZoPrefs.getPrefPushNotificationId();
        }
        // For example, a stored 4502 gives 4503, a stored 4505 gives 4500, and an unset or
        // out-of-range value gives 4500.
        int result = (id >= PUSH_NOTIFICATION_ID_START && id < (PUSH_NOTIFICATION_ID_START + PUSH_NOTIFICATION_ID_RANGE))
                ? (id + 1) : PUSH_NOTIFICATION_ID_START;
        if (context != null) {
            UserPreferences alriZoPrefs = new UserPreferences(context);
            alriZoPrefs.setPrefPushNotificationId(result);
        }
        return result;
    }

    public static boolean isAppointmentNotificationId(int id) {
        return (id >= APPOINTMENT_NOTIFICATION_ID_START && id <= APPOINTMENT_NOTIFICATION_ID_START + APPOINTMENT_ID_RANGE);
    }

    public static String getChannelDisplayName(Context context, NotificationType notificationType) {
        // A null context can't read resources, so the fixed name "Notifications" is returned; the
        // default branch reuses the content name.
        if (context != null) {
            switch (notificationType) {
                case APPOINTMENT_REMINDER:
                    return context.getString(R.string.appointment_reminders_channel_display_name);
                case CONTENT_NOTIFICATION:
                    return context.getString(R.string.content_notifications_channel_display_name);
                case PUSH_NOTIFICATION:
                    return context.getString(R.string.push_notifications_channel_display_name);
                case SMART_DEVICE:
                    return context.getString(R.string.smart_devices_channel_display_name);
                default:
                    return context.getString(R.string.content_notifications_channel_display_name);
            }
        }
        return DEFAULT_CHANNEL_NAME;
    }

    public static String getChannelId(NotificationType notificationType) {
        switch (notificationType) {
            case APPOINTMENT_REMINDER:
                return APPOINTMENT_CHANNEL_ID;
            case CONTENT_NOTIFICATION:
                return CONTENT_NOTIFICATION_CHANNEL_ID;
            case PUSH_NOTIFICATION:
                return PUSH_CHANNEL_ID;
            case SMART_DEVICE:
                return SMART_DEVICE_CHANNEL_ID;
            default:
                return DEFAULT_CHANNEL_ID;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static int getChannelImportance(@NonNull NotificationType notificationType) {
        switch (notificationType) {
            case APPOINTMENT_REMINDER:
                return NotificationManager.IMPORTANCE_HIGH;
            case PUSH_NOTIFICATION:
                return NotificationManager.IMPORTANCE_HIGH;
            case SMART_DEVICE:
                return NotificationManager.IMPORTANCE_HIGH;
            default:
                return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }

    public static JobInfo getJob(@NonNull JobScheduler jobScheduler, int id) {
        // Null when no job with this id is pending.
        return jobScheduler.getPendingJob(id);
    }

    public static int getJobCount(@NonNull JobScheduler jobScheduler) {
        return jobScheduler.getAllPendingJobs().size();
    }

    /**
     * Content jobs keep the caller's id, appointment and push ids advance within their ranges, and
     * smart-device returns -1.
     */
    public static int getNextJobId(@NonNull NotificationType notificationType, int id) {
        switch (notificationType) {
            case APPOINTMENT_REMINDER:
                return NotificationTasksHelper.nextAppointmentJobId(id);
            case CONTENT_NOTIFICATION:
                return id;
            case PUSH_NOTIFICATION:
                return NotificationTasksHelper.nextPushJobId(id);
            default:
                return -1;
        }
    }

    /**
     * For appointment and push, the id argument is ignored: the static counter advances and is
     * stored back, so an unset appointment counter yields 5000 and then 5001. Content keeps the
     * id, and smart-device gives -1.
     */
    public static int getNextNotificationId(@NonNull NotificationType notificationType, int id, Context context) {
        switch (notificationType) {
            case APPOINTMENT_REMINDER:
                id = NotificationTasksHelper.nextAppointmentNotificationId(appointmentNotificationId);
                appointmentNotificationId = id;
                return id;
            case CONTENT_NOTIFICATION:
                return id;
            case PUSH_NOTIFICATION:
                id = NotificationTasksHelper.nextPushNotificationId(context, pushNotificationId);
                pushNotificationId = id;
                return id;
            default:
                return -1;
        }
    }

    /**
     * Matching ignores case. Content and unknown types give null, and jobType must not be null.
     */
    public static Class getNotificationLaunchActivity(String jobType) {
        if (jobType.equalsIgnoreCase(NotificationTasksHelper.APPOINTMENT_REMINDER_JOB_TYPE)) {
            return AppointmentsActivity.class;
        }
        if (jobType.equalsIgnoreCase(NotificationTasksHelper.PUSH_NOTIFICATION_JOB_TYPE)) {
            return MainNavigationActivity.class;
        }
        return null;
    }

    public static boolean isPushNotificationId(int id) {
        return (id >= PUSH_NOTIFICATION_ID_START && id <= PUSH_NOTIFICATION_ID_START + PUSH_NOTIFICATION_ID_RANGE);
    }

    /**
     * The id parameter isn't used, and SMART_DEVICE never matches.
     */
    public static boolean matchesJobType(@NonNull NotificationType notificationType, int id, @NonNull String jobType) {
        switch (notificationType) {
            case APPOINTMENT_REMINDER:
                return jobType.equalsIgnoreCase(NotificationTasksHelper.APPOINTMENT_REMINDER_JOB_TYPE);
            case CONTENT_NOTIFICATION:
                return jobType.equalsIgnoreCase(NotificationTasksHelper.CONTENT_NOTIFICATION_JOB_TYPE);
            case PUSH_NOTIFICATION:
                return jobType.equalsIgnoreCase(NotificationTasksHelper.PUSH_NOTIFICATION_JOB_TYPE);
            default:
                return false;
        }
    }

    public static boolean isAppointmentNotification(String jobType) {
        return jobType.equalsIgnoreCase(APPOINTMENT_REMINDER_JOB_TYPE);
    }

    public static boolean isContentNotification(String jobType) {
        return jobType.equalsIgnoreCase(CONTENT_NOTIFICATION_JOB_TYPE);
    }

    public static boolean isPushNotification(String jobType) {
        return jobType.equalsIgnoreCase(PUSH_NOTIFICATION_JOB_TYPE);
    }

    /**
     * 5998 gives 5999, and 5999 wraps to 5000 because the end is exclusive here; any outside value
     * also gives 5000.
     */
    public static int nextAppointmentJobId(int id) {
        if (id >= APPOINTMENT_JOB_ID_START && id < APPOINTMENT_JOB_ID_END) {
            return ++id;
        } else {
            return APPOINTMENT_JOB_ID_START;
        }
    }

    /**
     * Two non-null job infos match on id, persistence, the periodic flag and the interval; extras,
     * constraints and other settings aren't compared.
     */
    public static boolean jobMatches(JobInfo jobInfo1, JobInfo jobInfo2) {
        return jobInfo2 != null && jobInfo1 != null && (jobInfo1.getId() == jobInfo2.getId())
                && (jobInfo1.isPersisted() == jobInfo2.isPersisted())
                && (jobInfo1.isPeriodic() == jobInfo2.isPeriodic()
                && (jobInfo1.getIntervalMillis() == jobInfo2.getIntervalMillis()));
    }

    public static int nextPushJobId(int id) {
        // 4519 gives 4520, and 4520 or any outside value gives 4500.
        if (id >= JOB_ID_PUSH_NOTIFICATION_START && id < PUSH_JOB_ID_END) {
            return ++id;
        } else {
            return JOB_ID_PUSH_NOTIFICATION_START;
        }
    }
}
