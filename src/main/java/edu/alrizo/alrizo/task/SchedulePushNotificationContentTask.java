/*
 * Schedules one push-notification content job whose details arrive in a PersistableBundle.
 * onPreExecute reads the title, message, start time and expiration date from the bundle.
 * doInBackground turns the start time into a delay and registers a persisted JobScheduler job for
 * NotificationJobService that carries the same bundle. Job ids are kept in user preferences, so
 * each new job gets the next id in sequence.
 */
package edu.alrizo.alrizo.task;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;

import edu.alrizo.library.utility.DateTime;
import edu.alrizo.library.utility.Log;
import edu.alrizo.alrizo.AlriZoApplication;
import edu.alrizo.alrizo.model.PushNotification;
import edu.alrizo.alrizo.service.NotificationJobService;
import edu.alrizo.alrizo.utility.NotificationTasksHelper;
import edu.alrizo.alrizo.utility.UserPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SchedulePushNotificationContentTask extends ScheduleNotificationTask
{
    public final PersistableBundle extras;
    /**
     * Sets the width of the run window: a job may run at any time from its delay up to 30 minutes
     * (1,800,000 ms) later.
     */
    public static final long DEFAULT_LATENCY_MILLIS = TimeUnit.MINUTES.toMillis(30);
    public String title;
    public String message;
    public Date scheduledTime;
    public String expirationDate;
    public int attemptCount = 0;

    public SchedulePushNotificationContentTask(Context context, @NonNull PersistableBundle extras)
    {
        super(context, NotificationTasksHelper.NotificationType.PUSH_NOTIFICATION);
        this.extras = extras;
    }

    @Override
    public int assignNextJobId()
    {
        try
        {
            UserPreferences prefs = new UserPreferences(getContext());
            // Starts from the last id saved in preferences rather than the in-memory field, so the
            // sequence continues across task instances.
            jobId = prefs.getPrefPushNotificationJobId();

            jobId = NotificationTasksHelper.getNextJobId(notificationType, jobId);

            // persist generated id
            new UserPreferences(getContext()).setPrefPushNotificationJobId(jobId);
        }
        catch (Exception x)
        {
            // On any failure the fixed id 4500 is used, and it is not persisted.
            jobId = 4500;
        }

        return jobId;
    }

    @Override
    public Void doInBackground(Void... voids)
    {
        // Scheduling is skipped unless the context is the application object and a bundle is
        // present.
        if ((getContext() instanceof AlriZoApplication) && extras != null)
        {
            Log.d(SchedulePushNotificationContentTask.class.getName(),"Attempting to schedule notification: " + title + " " + message + " at "
                    + DateTime.convertDateToString(scheduledTime, DateTime.standardToMinuteFormatter));
            long runTime = getDelayMillis(scheduledTime);

            // A negative delay means the start time has already passed, and no job is scheduled.
            if (runTime >= 0)
            {
                final ComponentName componentName = new ComponentName(getContext(), NotificationJobService.class);
                final int id = assignNextJobId();
                // Example: a start time two hours ahead gives a minimum latency of two hours and a
                // deadline of two and a half hours. Persisted jobs survive a device reboot, and
                // the job's extras are the incoming bundle unchanged.
                final JobInfo jobInfo = new JobInfo.Builder(id, componentName)
                        .setExtras(extras)
                        .setPersisted(true)
                        .setMinimumLatency(runTime)
                        .setOverrideDeadline(runTime + DEFAULT_LATENCY_MILLIS)
                        .build();

                try
                {
                    // Scheduling with an id already in use replaces that pending job, which is why
                    // ids advance. A scheduling exception is only logged, and onJobScheduled is
                    // then skipped.
                    getJobScheduler().schedule(jobInfo);
                    onJobScheduled(jobInfo, "New Job ", expirationDate);
                }
                catch (Exception x)
                {
                    x.printStackTrace();
                }
            }
        }
        else
        {
            Log.e(SchedulePushNotificationContentTask.class.getSimpleName(),"Unable to retrieve Content Push Notifications due to invalid application context or bundle");
        }

        return null;
    }

    public final long getDelayMillis(Date notificationDate)
    {
        if (notificationDate == null)
        {
            // A missing start time is treated as now, giving a delay of about zero.
            return DateTime.getMillisecondsFromNow(Calendar.getInstance().getTime());
        }
        return DateTime.getMillisecondsFromNow(notificationDate);
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        // These reads must happen before doInBackground, which uses scheduledTime for the delay
        // and the title and message for logging.
        title = extras.getString("TITLE", "");
        message = extras.getString("MESSAGE", "");
        final String startDate = extras.getString("START_TIME", "");
        scheduledTime = PushNotification.getScheduledRunTime(PushNotification.getStartTime(startDate));
        expirationDate = extras.getString("EXPIRATION_DATE", "");
    }
}
