/*
 * Base class for tasks that schedule notification jobs. It lazily fetches the system JobScheduler,
 * hands out job ids for a single notification type, and builds the extras bundle that each job
 * carries.
 */
package edu.alrizo.alrizo.task

import android.app.job.JobScheduler
import android.content.Context
import android.os.PersistableBundle
import com.alrizo.patient.R
import edu.alrizo.alrizo.utility.NotificationTasksHelper

internal abstract class ScheduleNotificationAsyncTask(
    private val context: Context?,
    private val notificationType: NotificationTasksHelper.NotificationType,
) : AsyncTask<Unit>(context) {

    private var lastJobId = -1
    /**
     * This is null when the context is null or the service isn't a JobScheduler.
     */
    val jobScheduler: JobScheduler? by lazy {
        context?.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler
    }

    /**
     * The id starts from -1 and is fed back to NotificationTasksHelper on each call, so each id is
     * derived from the previous one issued by this instance.
     */
    fun getNextJobId(): Int {
        lastJobId = NotificationTasksHelper.getNextJobId(notificationType, lastJobId)
        return lastJobId
    }

    fun getNotificationBundle(
        title: String,
        message: String,
        expiration: String,
    ): PersistableBundle {
        // Every bundle marks the notification cancelable (1) and uses the same icon; only the
        // title, message and expiration vary.
        val bundle = PersistableBundle()
        bundle.putString(EXPIRATION_DATE, expiration)
        bundle.putString(TITLE_KEY, title)
        bundle.putString(MESSAGE_KEY, message)
        bundle.putInt(DRAWABLE_KEY, R.drawable.icon_notification_mayo_logo_white)
        bundle.putInt(CANCELABLE_KEY, NOTIFICATION_CANCELABLE)
        return bundle
    }

    companion object {
        private const val TITLE_KEY = "TITLE"
        private const val MESSAGE_KEY = "MESSAGE"
        private const val DRAWABLE_KEY = "DRAWABLE"
        private const val CANCELABLE_KEY = "CANCELABLE"
        private const val EXPIRATION_DATE = "EXPIRATION_DATE"
        private const val NOTIFICATION_CANCELABLE = 1
    }
}
