/*
 * Turns an incoming push message into either an immediate notification or a persisted JobScheduler
 * job. doInBackground sorts the parsed PushNotification into content, redirect or generic
 * handling. Redirect and generic messages are posted at once when the current time is inside the
 * message's window, and otherwise deferred to NotificationJobService with a bundle describing
 * them. Content messages are always handed to that service as a job. The isBackground flag, set by
 * doInForeground, decides whether the notification task is queued or run on the calling thread.
 */
package edu.alrizo.alrizo.task;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;
import com.alrizo.patient.R;

import edu.alrizo.library.utility.DateTime;
import edu.alrizo.library.utility.Log;
import edu.alrizo.alrizo.model.PushNotification;
import edu.alrizo.alrizo.service.NotificationJobService;
import edu.alrizo.alrizo.ui.applinks.AppLinksActivity;
import edu.alrizo.alrizo.utility.NotificationTasksHelper;
import edu.alrizo.alrizo.utility.UserPreferences;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SchedulePushNotificationsTask extends ScheduleNotificationTask {

    /**
     * Slack added to the start delay to form the override deadline, so a job may run up to five
     * minutes after its planned time.
     */
    public static final long DEADLINE_OFFSET_MILLIS = TimeUnit.MINUTES.toMillis(5);

    public final PushNotification notification;
    /**
     * Only doInForeground changes it, and nothing resets it, so later notifications from the same
     * instance also run synchronously.
     */
    public boolean isBackground = true;

    /**
     * Reads the last stored push job id, lets NotificationTasksHelper derive the next one for this
     * type, and saves it back so the next call continues the sequence. If any step throws, the
     * fixed fallback id is returned and nothing is saved.
     */
    @Override
    public int assignNextJobId() {
        try {
            jobId = new UserPreferences(getContext()).getPrefPushNotificationJobId();
            jobId = NotificationTasksHelper.getNextJobId(notificationType, jobId);
            new UserPreferences(getContext()).setPrefPushNotificationJobId(jobId);
        } catch (Exception e) {
            jobId = 4500;
        }
        return jobId;
    }

    /**
     * The message's data map is parsed once here into the final field that every other method
     * reads.
     */
    public SchedulePushNotificationsTask(Context context, RemoteMessage remoteMessage) {
        super(context, NotificationTasksHelper.NotificationType.PUSH_NOTIFICATION);
        notification = PushNotification.newInstance(remoteMessage.getData());
        Log.d(SchedulePushNotificationsTask.class.getSimpleName(), notification.toString());
    }

    /**
     * Runs the whole dispatch on the caller's thread; with isBackground false the notification
     * tasks use executeNow instead of execute.
     */
    public void doInForeground() {
        isBackground = false;
        doInBackground();
    }

    @Override
    public Void doInBackground(Void... args) {
        // The checks are ordered, so a message that is both content and redirect is handled as
        // content.
        if (notification.isContentNotification()) {
            scheduleContentJob(notification);
        } else if (notification.isRedirectNotification()) {
            handleRedirectNotification(notification);
        } else {
            showNotification(notification);
        }
        return null;
    }

    @NonNull
    @Override
    public PersistableBundle buildBundle(String title, String text, String date) {
        // Marks the job as a push notification without content; createContentBundle later
        // overwrites the content flag, so these puts must come first.
        PersistableBundle extras = super.buildBundle(title, text, date);
        extras.putInt("NOTIFICATION_HAS_CONTENT", 0);
        extras.putString("TYPE", "PUSH_NOTIFICATION");

        return extras;
    }

    public final void scheduleJob(int jobId, PersistableBundle extras, long learningPeriod, long deadline, String date) {
        // Persisted jobs are kept across reboots. The latency is the earliest start and the
        // override deadline the latest, both in milliseconds from scheduling.
        JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(getContext(), NotificationJobService.class))
                .setPersisted(true)
                .setExtras(extras)
                .setMinimumLatency(learningPeriod)
                .setOverrideDeadline(deadline)
                .build();
        // Callers get no result: a failure result is only logged, onJobScheduled runs whatever
        // schedule returned, and exceptions are printed and dropped.
        try {
            if (getJobScheduler().schedule(jobInfo) == JobScheduler.RESULT_FAILURE) {
                Log.e(SchedulePushNotificationsTask.class.getSimpleName(), "Failed to schedule PUSH Notification Job for ID " + jobId);
            }
            onJobScheduled(jobInfo, "New PUSH Notification Job for ID " + jobId, date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showNotification(PushNotification notification) {
        // Inside the window the notification is posted now with an app-link intent and the id
        // stored in preferences; outside it the message is deferred to a job.
        if (isInSchedulingWindow()) {
            createNotificationWithIntent(notification, new UserPreferences(getContext()).getPrefPushNotificationId(), createAppLinkIntent(notification));
        } else {
            scheduleGenericJob(getContext(), notification);
        }
    }

    public final void scheduleGenericJob(@NonNull Context context, PushNotification notification) {
        JobScheduler jobScheduler = getJobScheduler();
        if (jobScheduler == null) {
            return;
        }

        // The delay runs from now to the scheduled run time. Example: a run time 30 minutes away
        // gives 1,800,000 ms latency and a 2,100,000 ms deadline.
        long delayMillis = getDelayMillis();
        long deadline = delayMillis + DEADLINE_OFFSET_MILLIS;
        // A run time already past gives a negative delay; such messages, and expired ones, are
        // dropped without scheduling.
        if (delayMillis < 0 || notification.isExpired()) {
            return;
        }

        int jobId = assignNextJobId();
        PersistableBundle extras = buildBundle(notification.getTitle(), notification.getBody(), notification.computeExpirationDateAsString());
        scheduleJob(jobId, extras, delayMillis, deadline, notification.computeExpirationDateAsString());
    }

    public final void scheduleContentJob(PushNotification notification) {
        JobScheduler jobScheduler = getJobScheduler();
        if (jobScheduler == null) {
            return;
        }

        // Scheduling again with this fixed id replaces any pending content job instead of adding
        // another. No expiry or delay check is made on this path.
        int jobId = 4555;
        PersistableBundle extras = createContentBundle(notification.getTitle(), notification.getBody(), notification.computeExpirationDateAsString(), notification.getAction());
        // A 1 ms latency and deadline make the job due almost at once.
        scheduleJob(jobId, extras, 1, 1, notification.computeExpirationDateAsString());
    }

    public final void createNotificationWithPendingIntent(final PushNotification notification, final int id, PendingIntent intent) {
        CreateNotificationTask task = new CreateNotificationTask(getContext(), NotificationTasksHelper.NotificationType.PUSH_NOTIFICATION,
                intent, id, notification.getTitle(), notification.getBody(), R.drawable.icon_notification_mayo_logo_white, true);
        // execute queues the task; executeNow runs it directly for the foreground path.
        if (isBackground) {
            task.execute();
        } else {
            task.executeNow();
        }
    }

    public final void createNotificationWithIntent(final PushNotification notification, final int id, Intent intent) {
        Log.d(SchedulePushNotificationsTask.class.getSimpleName(), "Create Push Notification Intent : " + Log.intentToString(intent));
        CreateNotificationTask task = new CreateNotificationTask(getContext(), NotificationTasksHelper.NotificationType.PUSH_NOTIFICATION,
                intent, id, notification.getTitle(), notification.getBody(), R.drawable.icon_notification_mayo_logo_white, true);
        if (isBackground) {
            task.execute();
        } else {
            task.executeNow();
        }
    }

    public final void handleRedirectNotification(final PushNotification notification) {
        // Same window rule as showNotification; outside it the URL and page title travel in the
        // job bundle instead of a PendingIntent.
        if (isInSchedulingWindow()) {
            createNotificationWithPendingIntent(notification, new UserPreferences(getContext()).getPrefPushNotificationId(),
                    createPendingIntent(notification.getUrl(), notification.getPageTitle()));
        } else {
            scheduleRedirectJob(notification);
        }
    }

    public final void scheduleRedirectJob(final PushNotification notification) {
        JobScheduler jobScheduler = getJobScheduler();
        if (jobScheduler == null) {
            return;
        }

        long delayMillis = getDelayMillis();
        long deadline = delayMillis + DEADLINE_OFFSET_MILLIS;
        if (delayMillis < 0 || notification.isExpired()) {
            return;
        }

        int jobId = assignNextJobId();
        PersistableBundle extras = createRedirectBundle(notification.getTitle(), notification.getBody(), notification.computeExpirationDateAsString(),
                notification.getUrl(), notification.getPageTitle(), notification.getAction());
        scheduleJob(jobId, extras, delayMillis, deadline, notification.computeExpirationDateAsString());
    }

    @NonNull
    public final PersistableBundle createContentBundle(String title, String text, String date, String action) {
        // Starts from buildBundle, then sets NOTIFICATION_HAS_CONTENT to 1, replacing the 0
        // written there.
        PersistableBundle extras = buildBundle(title, text, date);
        extras.putString("ACTION", action);
        extras.putInt("NOTIFICATION_HAS_CONTENT", 1);
        // Content id and category come from the notification field, not from the parameters.
        extras.putString("NOTIFICATION_CONTENT_ID", notification.getPocId());
        extras.putString("NOTIFICATION_CONTENT_CATEGORY", notification.getCategory());
        extras.putString("DEVICE_ID", new UserPreferences(getContext()).getPrefDeviceId());
        extras.putString("START_TIME", DateTime.convertDateToString(notification.getStartTime(), DateTime.pushNotificationTimeFormatter));
        extras.putString("END_TIME", DateTime.convertDateToString(notification.getEndTime(), DateTime.pushNotificationTimeFormatter));
        // Records 1 when the message was outside its window at scheduling time and 0 when inside.
        extras.putInt("SCHEDULE_NOTIFICATION", isInSchedulingWindow() ? 0 : 1);
        return extras;
    }

    @NonNull
    public final Intent createAppLinkIntent(PushNotification notification) {
        Intent intent = new Intent(getContext(), AppLinksActivity.class);
        intent.putExtra("IS_FROM_NOTIFICATION", true);
        intent.putExtra("TYPE", NotificationTasksHelper.NotificationType.PUSH_NOTIFICATION);
        intent.putExtra("ACTION", notification.getAction());
        return intent;
    }

    public final PendingIntent createPendingIntent(String url, String pageTitle) {
        Intent intent = new Intent(getContext(), AppLinksActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("PAGE_TITLE", pageTitle);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getContext());
        stackBuilder.addNextIntent(intent);

        // The request code is fixed, so with FLAG_UPDATE_CURRENT every call reuses one
        // PendingIntent and replaces its extras with the newest URL and title. FLAG_IMMUTABLE
        // stops receivers from altering the intent.
        return stackBuilder.getPendingIntent(92, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Positive while the scheduled run time is ahead, negative once it has passed.
     */
    public final long getDelayMillis() {
        Calendar currentTime = getScheduledCalendar();
        return DateTime.getMillisecondsFromNow(currentTime.getTime());
    }

    @NonNull
    public final PersistableBundle createRedirectBundle(String title, String text, String date, String url, String pageTitle, String action) {
        PersistableBundle extras = buildBundle(title, text, date);
        extras.putInt("NOTIFICATION_HAS_CONTENT", 0);
        extras.putString("ACTION", action);
        extras.putString("URL", url);
        extras.putString("PAGE_TITLE", pageTitle);
        return extras;
    }

    public final Calendar getScheduledCalendar() {
        Calendar currentTime = Calendar.getInstance();
        // With no notification the calendar stays at now, making the delay about zero.
        if (notification != null) {
            currentTime.setTime(notification.getScheduledRunTime());
        }
        return currentTime;
    }

    public final boolean isInSchedulingWindow() {
        // True only for an unexpired message whose start and end fall in the same hour, or whose
        // window DateTime reports as opened and not yet closed for the argument 11.
        return (!notification.isExpired() &&
                (DateTime.isSameHour(notification.getStartTime(), notification.getEndTime()) ||
                        (DateTime.isCurrentTimeAfter(notification.getStartTime(), 11) && DateTime.isCurrentTimeBefore(notification.getEndTime(), 11))));
    }
}
