package edu.alrizo.alrizo.workers

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.alrizo.patient.R
import edu.alrizo.library.utility.DateTime
import edu.alrizo.alrizo.data.model.ContentNotification
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.ContentNotificationsResponse
import edu.alrizo.alrizo.service.NotificationJobService
import edu.alrizo.alrizo.utility.UserPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * [CoroutineWorker] implementation class responsible for fetching content notifications from the server and then scheduling those notifications to
 * be triggered at the specified time.
 */
class ContentNotificationsWorker(
        appContext: Context,
        workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    companion object {

        /**
         * Cancels any unique [ContentNotificationsWorker] instances that are currently executing/scheduled.
         *
         * @param context the current [Context] for retrieving the singleton instance of [WorkManager] to interact with.
         */
        fun cancel(context: Context) {

            // This name must match the unique work name used in enqueue, or the cancel will not
            // reach the enqueued work.
            WorkManager.getInstance(context).cancelUniqueWork("CONTENT_NOTIFICATIONS")
        }

        /**
         * Enqueues a [PeriodicWorkRequest] request for work to fetch content notifications from the server.
         * The overall request is expected to be executed on a periodic 24 hour basis when the API server will be queried for all
         * new content notifications and proper scheduling will occur accordingly.
         *
         * @see [PeriodicWorkRequest] for more information on this type.
         *
         * @param context the current [Context] for retrieving the singleton instance of [WorkManager] to interact with.
         */
        fun enqueue(context: Context) {

            val request =
                    PeriodicWorkRequest.Builder(ContentNotificationsWorker::class.java, 24, TimeUnit.HOURS).build()

            // KEEP leaves an already enqueued periodic request in place, so calling this on every
            // launch does not reset the 24-hour schedule.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    "CONTENT_NOTIFICATIONS",
                    ExistingPeriodicWorkPolicy.KEEP,
                    request
            )
        }
    }

    /**
     * Invoked by [WorkManager] to begin querying the server for content notifications.
     * The fetched notifications are then scheduled using the [JobScheduler] APIs.
     *
     * @return [Result.success] when the worker completes successfully, or [Result.failure] when no response could be retrieved.
     */
    override suspend fun doWork(): Result {

        val deviceId = UserPreferences(applicationContext).prefDeviceId
        val calendar = Calendar.getInstance().time
        val response = getNotificationsAsync(deviceId, calendar)

        // Failure is returned only when the repository reports a failure. A successful response
        // with no notifications still counts as success.
        return if (response != null) {

            scheduleNotifications(response.notifications)

            Result.success()
        } else {

            Result.failure()
        }
    }

    /**
     * Null ids are dropped before take(30), so up to 30 notifications that have an id are
     * scheduled, in the order the server returned them. A null or empty list schedules nothing.
     */
    private fun scheduleNotifications(notifications: List<ContentNotification>?) = notifications?.asSequence()
            ?.filter { notification -> notification.id != null }
            ?.take(30)
            ?.forEach { notification ->

                val millisUntilNotification = getMillisUntilNotification(notification)
                // A negative delay means the notification time has already passed, so it is
                // skipped; the upper bound is Long.MAX_VALUE, so only the zero floor filters
                // anything.
                if (millisUntilNotification in 0..Long.MAX_VALUE) {

                    // The notification id is used as the job id, so a later run that sees the same
                    // notification replaces its pending job instead of adding a second one.
                    JobInfo.Builder(
                            notification.id!!,
                            ComponentName(applicationContext, NotificationJobService::class.java)
                    ).run {
                        // Persisted jobs survive a device reboot. JobScheduler only allows this
                        // when the app holds the boot-completed permission.
                        setPersisted(true)
                        setMinimumLatency(millisUntilNotification)
                        // The job may fire up to 30 minutes after its target time. For example, a
                        // delay of 3,600,000 ms gives a deadline of 5,400,000 ms.
                        setOverrideDeadline(TimeUnit.MINUTES.toMillis(30) + millisUntilNotification)
                        setExtras(buildExtras(notification, millisUntilNotification))
                    }.build().also { builder ->

                        val scheduler = applicationContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler
                        scheduler?.schedule(builder)
                    }
                }
            }

    /**
     * The expiration is midnight of the day the notification fires, computed as now plus the
     * delay.
     */
    private fun formatExpirationDate(millis: Long): String {

        val midnight = Date(Calendar.getInstance().timeInMillis + millis)
        return DateTime.standardToMinuteFormatter.format(DateTime.getDateAtMidnight(midnight))
    }

    /**
     * A notification with no date falls back to the current time, so its delay is roughly zero and
     * it fires almost at once.
     */
    private fun getMillisUntilNotification(notification: ContentNotification) =
            DateTime.getMillisecondsFromNow(notification.date ?: Calendar.getInstance().time)

    private fun buildExtras(
            notification: ContentNotification,
            millis: Long? = null
    ) = PersistableBundle().apply {

        // type
        putString("TYPE", "CONTENT_NOTIFICATION")

        // title
        putString("TITLE", notification.title)

        // message
        putString("MESSAGE", notification.message)

        // drawable
        putInt("DRAWABLE", R.drawable.icon_notification_mayo_logo_white)

        // cancellable
        putBoolean("CANCELABLE", true)

        // expiration date
        val expirationDate = if (millis != null) formatExpirationDate(millis)
        else formatExpirationDate(getMillisUntilNotification(notification))

        putString("EXPIRATION_DATE", expirationDate)

        // content notification content
        val content = notification.content
        val contentDetails = listOf(
                content?.category?.id,
                content?.id,
                content?.type,
                content?.name
        )

        // Content extras are written only when all four details are non-null and non-empty. If any
        // one is missing, the notification is scheduled without content.
        if (!contentDetails.any { detail -> detail.isNullOrEmpty() }) {

            // All four values are known to be non-null here, so indexes 0 to 3 match the order of
            // the list above.
            val notNullContent = contentDetails.filterNotNull()

            // explicitly set 'has content' to true
            putInt("NOTIFICATION_HAS_CONTENT", 1)

            // content category
            putString("NOTIFICATION_CONTENT_CATEGORY", notNullContent[0])

            // content id
            putString("NOTIFICATION_CONTENT_ID", notNullContent[1])

            // content type
            putString("NOTIFICATION_CONTENT_TYPE", notNullContent[2])

            // content name
            putString("NOTIFICATION_CONTENT_NAME", notNullContent[3])
        }
    }

    private suspend fun getNotificationsAsync(
            deviceId: String,
            date: Date
    ): ContentNotificationsResponse? = withContext(Dispatchers.Default) {

        // The inner withContext runs on the same dispatcher as the outer one. The when block maps
        // a repository Failure to null.
        when (val data = withContext(Dispatchers.Default) {

            RepositoryProvider.contentRepository.notifications(deviceId, date)
        }) {

            is ResponseData.Success -> data.value
            is ResponseData.Failure -> null
        }
    }
}
