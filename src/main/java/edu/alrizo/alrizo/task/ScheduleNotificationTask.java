/*
 * Shared base for tasks that schedule notification jobs with the platform JobScheduler. It keeps
 * the context weakly, obtains the scheduler once at construction and tracks the last job id it
 * assigned. It also offers helpers that format run times relative to now and pack notification
 * text and options into a PersistableBundle for a job. Subclasses supply doInBackground and may
 * override the id assignment and the onJobScheduled hook.
 */
package edu.alrizo.alrizo.task;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;

import com.alrizo.patient.R;

import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.utility.NotificationTasksHelper;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public abstract class ScheduleNotificationTask extends AsyncTask<Void, Void, Void>
{
    /**
     * -1 means no id has been assigned yet; getCurrentId returns it unchanged until
     * assignNextJobId runs.
     */
    public int jobId = -1;
    public final NotificationTasksHelper.NotificationType notificationType;
    public final WeakReference<Context> contextRef;
    public final JobScheduler jobScheduler;

    public ScheduleNotificationTask(Context context, NotificationTasksHelper.NotificationType notificationType)
    {
        contextRef = new WeakReference<>(context);
        this.notificationType = notificationType;
        // The context must still be alive here, because the weak reference is dereferenced
        // immediately.
        jobScheduler = (JobScheduler) getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public Context getContext()
    {
        return contextRef.get();
    }

    /**
     * <p>Returns the start of day of the time that lies the given milliseconds from now, formatted to the minute.</p>
     *
     * @param runTimeMillis the offset from now in milliseconds
     * @return the formatted date string
     */
    public String formatMidnightDate(long runTimeMillis)
    {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Example: at 15:30 with an offset of ten hours the run time is 01:30 the next day, so the
        // result is that next day's midnight.
        currentTime += runTimeMillis;
        Date runTimeDate = new Date(currentTime);
        Date reference = DateTime.getDateAtMidnight(runTimeDate);
        return DateTime.standardToMinuteFormatter.format(reference);
    }

    /**
     * <p>Returns the time that lies the given milliseconds from now, formatted to the minute.</p>
     *
     * @param runTimeMillis the offset from now in milliseconds
     * @return the formatted date string
     */
    public final String formatScheduledTime(long runTimeMillis)
    {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        currentTime += runTimeMillis;

        Date runTimeDate = new Date(currentTime);
        // No truncation happens here: the same ten-hour offset at 15:30 gives 01:30 the next day.
        return DateTime.standardToMinuteFormatter.format(runTimeDate);
    }

    /**
     * A hook with no default behaviour; subclasses override it to react once a job has been handed
     * to the scheduler.
     */
    public void onJobScheduled(JobInfo jobInfo, String jobTitle, String expirationDate)
    {
    }

    public JobScheduler getJobScheduler()
    {
        return jobScheduler;
    }

    public int assignNextJobId()
    {
        // The next id depends on both the notification type and the previous id, which is fed back
        // in on each call.
        jobId = NotificationTasksHelper.getNextJobId(notificationType, jobId);
        return jobId;
    }

    public @NonNull
    PersistableBundle buildBundle(String title, String message, String expirationDate)
    {
        // Defaults to the standard notification icon with auto-cancel turned on.
        return buildBundleWithOptions(title, message, expirationDate, R.drawable.icon_notification_mayo_logo_white, true);
    }

    public final @NonNull
    PersistableBundle buildBundleWithOptions(String title, String message, String expirationDate, int smallIconResId, boolean autoCancel)
    {
        PersistableBundle extras = new PersistableBundle();
        // These key names are the contract with whatever reads the job extras, so renaming one
        // breaks that reader.
        extras.putString("EXPIRATION_DATE", expirationDate);
        extras.putString("TITLE", title);
        extras.putString("MESSAGE", message);
        extras.putInt("DRAWABLE", smallIconResId);
        extras.putBoolean("CANCELABLE", autoCancel);

        return extras;
    }

    public int getCurrentId()
    {
        return jobId;
    }

    public NotificationTasksHelper.NotificationType getNotificationType()
    {
        return notificationType;
    }
}
