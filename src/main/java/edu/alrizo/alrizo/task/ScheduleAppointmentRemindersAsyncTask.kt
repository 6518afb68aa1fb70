/*
 * Replaces every pending appointment-reminder job with a fresh set of persisted JobScheduler jobs.
 * run cancels the existing jobs of the reminder type. scheduleReminders then walks the
 * appointments in list order, filters them, computes a delay for each, and schedules one job per
 * remaining appointment through scheduleJob. Job ids, the scheduler and the notification bundle
 * come from the parent class.
 */
package edu.alrizo.alrizo.task

import android.app.job.JobInfo
import android.content.ComponentName
import android.content.Context
import com.alrizo.patient.R
import edu.alrizo.library.utility.DateTime
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.service.NotificationJobService
import edu.alrizo.alrizo.utility.NotificationTasksHelper
import java.util.Calendar
import java.util.concurrent.TimeUnit

internal class ScheduleAppointmentRemindersAsyncTask(
    private val context: Context?,
    private val patientName: String?,
    private val appointments: List<Appointment>,
) : ScheduleNotificationAsyncTask(context, REMINDER_TYPE) {

    override suspend fun run() {
        // Without a scheduler, nothing is cancelled or scheduled.
        jobScheduler?.let { scheduler ->
            NotificationTasksHelper.cancelAllExistingJobs(scheduler, REMINDER_TYPE)
            scheduleReminders()
        }
    }

    private fun scheduleReminders() {
        var scheduledCount = 0
        for (appointment in appointments) {
            // Only successfully scheduled jobs count toward the cap of 30; skipped appointments
            // don't.
            if (scheduledCount >= MAX_SCHEDULED_REMINDERS) break
            if (!isWithinReminderWindow(appointment)) continue

            val delayMs = computeTriggerTime(appointment)

            // Negative delays are skipped; a zero delay passes and gives a job with no minimum
            // latency.
            if (delayMs !in 0..Long.MAX_VALUE) continue

            val expirationDate = DateTime.convertDateToString(
                appointment.dates?.utcStartDateTime,
                DateTime.standardToMinuteFormatter,
            )

            val reminderTitle =
                "${patientName}'s ${context?.getString(R.string.appointment_reminders_title)}"
            val message = "${appointment.displayTime} ${appointment.location?.name}"

            // A null context skips every appointment, because this check runs after the strings
            // are built.
            val ctx = context ?: continue
            // Stop scheduling further reminders once a job could not be scheduled
            if (!scheduleJob(ctx, reminderTitle, message, expirationDate, delayMs)) break
            scheduledCount++
        }
    }

    /**
     * A missing start time falls back to now. The start and the 65-minute lead time go to
     * DateTime.adjustBeforeFutureDate, and its result is used as the job's delay in milliseconds.
     */
    private fun computeTriggerTime(appointment: Appointment): Long {
        val startDate = appointment.dates?.utcStartDateTime ?: Calendar.getInstance().time
        return DateTime.adjustBeforeFutureDate(startDate, LEAD_TIME_MS)
    }

    /**
     * An appointment qualifies only if its formatted time isn't "As Instructed" (case ignored) and
     * DateTime.isWithinDays accepts its start within 7 days.
     */
    private fun isWithinReminderWindow(appointment: Appointment): Boolean {
        val hasFormattedTime = appointment.dates?.formattedTime.equals(
            "As Instructed",
            ignoreCase = true,
        )

        val appointmentDate = appointment.dates?.utcStartDateTime
        val withinDays = DateTime.isWithinDays(appointmentDate, REMINDER_WINDOW_DAYS)

        return !hasFormattedTime && withinDays
    }

    private fun scheduleJob(
        ctx: Context,
        title: String,
        message: String,
        expirationDate: String?,
        trigger: Long,
    ): Boolean {
        val componentName = ComponentName(ctx, NotificationJobService::class.java)
        val jobInfo = JobInfo.Builder(getNextJobId(), componentName)
            .setPersisted(true)
            .setExtras(getNotificationBundle(title, message, expirationDate!!).apply {
                putString("TYPE", "APPOINTMENT_REMINDER")
            })
            .setMinimumLatency(trigger)
            .setOverrideDeadline(trigger + DEADLINE_WINDOW_MS)
            .build()

        // Any failure returns false, which makes the loop stop scheduling; only exceptions other
        // than IllegalStateException print a stack trace.
        try {
            jobScheduler?.schedule(jobInfo)
        } catch (e: IllegalStateException) {
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    companion object {
        private const val REMINDER_WINDOW_DAYS = 7
        private const val MAX_SCHEDULED_REMINDERS = 30
        private val REMINDER_TYPE = NotificationTasksHelper.NotificationType.APPOINTMENT_REMINDER
        private val DEADLINE_WINDOW_MS = TimeUnit.MINUTES.toMillis(5)
        private val LEAD_TIME_MS = TimeUnit.MINUTES.toMillis(65)
    }
}
