package com.brivitra.patientengagement.core.utilities

import android.icu.text.SimpleDateFormat
import android.util.Log
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * A performance logger singleton for logging the time between the start and end of a process such as a workflow and/or
 * specific sections of a workflow that are broken up into separate calls to this class but still a part of the main
 * overall workflow. Additionally, this singleton is able to run a workflow more than once and pull up average
 * timing of a workflow.
 *
 * Example use case 1:
 * Evaluating the time it takes to display a schedule
 * 1)
 * init(workflowTag = "Displaying Schedule")
 * 2)
 * logWorkflowStart()
 * 3)
 * ...launch app and select to see schedule
 * 4)
 * logWorkflowEnd()
 * 5)
 * printLogs(resetLogs = true)
 * ...the log will have something like:
 * <date_time_start> - MyApp - Start time: <start_time_timestamp_in_ms>
 * <date_time_end> - MyApp - End time: <current_time_timestamp_in_ms>
 * <date_time_end> - MyApp - Milliseconds between Start and End: <milliseconds diff>
 *
 *
 * Example use case 2:
 * Evaluating the time it takes to display a schedule with all three markers and also running several cases
 * 1)
 * init(workflowTag = "Displaying Schedule", startLabel = "Start", endLabel = "End", continueLabel: "LogIn")
 * 2)
 * setAutoPrintCount(20) // optional
 * 3)
 * logWorkflowStart()
 * 4)
 * ...launch app and login
 * 5)
 * logWorkflowContinued()
 * 6)
 * ...navigate to see schedule
 * 7)
 * logWorkflowEnd()
 * 8)
 * logWorkflowStart()
 * 9)
 * ...launch app and repeat
 * 10)
 * logWorkflowContinued()
 * 11)
 * ...repeat
 * 12)
 * logWorkflowEnd()
 * ...did this 20 times, one call will trigger printing the logs
 * 13)
 * On 20th execution of the performance testing, logs printed and log will have something like the following
 * "Performance testing for <workflowTag>, 20 cases run:
 * Case number: 1
 * ...each case will have something like:
 * <date_time_start> - MyApp - Start time: <start_time_timestamp_in_ms>
 * <date_time_continue> - MyApp - LogIn time: <login_time_timestamp_in_ms>
 * <date_time_end> - MyApp - Milliseconds between Start and LogIn: <milliseconds diff>
 * <date_time_end> - MyApp - End time: <current_time_timestamp_in_ms>
 * <date_time_end> - MyApp - Milliseconds between Start and End: <milliseconds diff>
 * Repeats for each case ...
 * ...finishes with:
 * <date_time_end> - MyApp - Average time between Start and LogIn (20 cases) : <average_milliseconds diff>
 * <date_time_end> - MyApp - Average time between Start and End (20 cases) : <average_milliseconds diff>
 */
object PerformanceLogger {
    /**
     * Used as the Log tag for every line printed; init() keeps it at 23 characters or fewer.
     */
    private var workflowTag: String = "Perf Test"
    /** The label for when the workflow starts with a default of Start */
    private var startLabel: String = "Start"
    /** The label for when the workflow ends with a default of End */
    private var endLabel: String = "End"
    /** The label for a reference point in between start and end */
    private var continueLabel: String = "Continue"
    /** Dictates how many results to hold onto and how often to print out the results.  Set to -1 to not auto-print */
    private var autoPrintCount: Int = -1

    /**
     * The run being timed; logWorkflowStart() replaces it and logWorkflowEnd() appends this same
     * instance to performanceLogs.
     */
    private var currentLog: PerformanceLog = PerformanceLog()
    /**
     * Completed runs waiting to be printed and averaged; only printLogs(resetLogs = true) empties
     * it.
     */
    private var performanceLogs: MutableList<PerformanceLog> = mutableListOf()

    /**
     * Performance testing method to be called first at the beginning of app creation that sets up
     * the brief description of the workflow and optionally labels
     *
     * @param workflowTag A description of what the workflow is.  It is trimmed if longer than 23 chars
     * @param startLabel The label for when the workflow starts with a default of Start
     * @param endLabel The label for when the workflow ends with a default of End
     * @param continueLabel The label for a reference point in between start and end with a default of Continue
     */
    @JvmOverloads
    fun init(workflowTag: String,
             startLabel: String = "Start",
             endLabel: String = "End",
             continueLabel: String = "Continue"
    ) {
        // Tags longer than 23 characters are cut to their first 23, so "Displaying Schedule Flow
        // Test" (29 chars) is logged as "Displaying Schedule Flo".
        if (workflowTag.length > 23) {
            this.workflowTag = workflowTag.removeRange(23, workflowTag.length)
        } else {
            this.workflowTag = workflowTag
        }
        // Labels are replaced on every call, so omitted arguments reset them to their defaults
        // rather than keeping earlier values.
        this.startLabel = startLabel
        this.endLabel = endLabel
        this.continueLabel = continueLabel
    }

    private fun getPrintStringForLabel(label: String, timeInMillis: Long): String {
        // A new formatter is built per call, so no formatter state is shared between calls.
        val sdf = SimpleDateFormat("hh:mm:ss.SSS aa", LocaleUtil.getFormatterLocale()) // hh = 12 hour time
        val date = Date(timeInMillis)
        return  "$label time: $timeInMillis (${sdf.format(date)})"
    }

    private fun getPrintStringForMillis(timeInMillis: Long): String {
        // toSeconds truncates, so 1999 ms prints as "1999 (1 seconds)".
        return "$timeInMillis (${TimeUnit.MILLISECONDS.toSeconds(timeInMillis)} seconds)"
    }

    /**
     * Performance testing method for marking the beginning of workflow and only will replace the values once per call of this
     */
    fun logWorkflowStart() {
        // A fresh log is made so values from the previous run, including its continue time, never
        // carry over.
        currentLog = PerformanceLog()
        currentLog.setStartTimeMillis(System.currentTimeMillis())
    }

    /**
     * Performance testing method for marking a reference point in between start and end. NOTE: only
     * marks the first time this is called in between start and end.  Multiple calls of this will not
     * replace the time.  Reset using logWorkflowStart()
     */
    fun logWorkflowContinued() {
        // Only the first call after logWorkflowStart() sets the mark; a continue time of 0 or less
        // counts as not yet marked.
        if (currentLog.getContinueTimeMillis() <= 0) {
            currentLog.setContinueTimeMillis(System.currentTimeMillis())
        }
    }

    /**
     * Performance testing method for marking the end of the workflow.  Marks the log for later
     * averaging out and prints the stored logs once the auto print count is reached
     */
    fun logWorkflowEnd() {
        // Calling this without a fresh logWorkflowStart() appends the same currentLog object to
        // the list again.
        currentLog.setEndTimeMillis(System.currentTimeMillis())
        performanceLogs.add(currentLog)
        // The check is for equality, so lowering the count below the list's current size means
        // auto-print never fires until printLogs clears the list; -1 or 0 never triggers it.
        if (autoPrintCount > 0 && autoPrintCount == performanceLogs.size) {
            printLogs(resetLogs = true)
        }
    }

    /**
     * Prints the logs that are stored for future reference
     * @param resetLogs Whether to reset the stored logs after printing
     */
    fun printLogs(resetLogs: Boolean) {
        // Held as Long so the average below divides Long by Long.
        val logCount = performanceLogs.size.toLong()
        var withContinueCount = 0L
        var continueTotal = 0L
        var fullTotal = 0L
        Log.i(workflowTag, "Performance testing for $workflowTag. $logCount cases run:")
        performanceLogs.forEachIndexed { index, performanceLog ->
            Log.i(workflowTag, "Case number: ${index + 1}")
            Log.i(workflowTag, getPrintStringForLabel(startLabel, performanceLog.getStartTimeMillis()))
            // A continue time of 0 or less counts as never marked; those runs are left out of both
            // the mid total and withContinueCount.
            if (performanceLog.getContinueTimeMillis() > 0) {
                continueTotal += performanceLog.getMidTimeMillis()
                Log.i(workflowTag, getPrintStringForLabel(continueLabel, performanceLog.getContinueTimeMillis()))
                Log.i(workflowTag, "Milliseconds between " + startLabel + " & " + continueLabel + " : "
                        + getPrintStringForMillis(performanceLog.getMidTimeMillis()))
                withContinueCount++
            }
            fullTotal += performanceLog.getFullTimeMillis()
            Log.i(workflowTag, getPrintStringForLabel(endLabel, performanceLog.getEndTimeMillis()))
            Log.i(workflowTag, "Milliseconds between " + startLabel + " & " + endLabel + " : "
                    + getPrintStringForMillis(performanceLog.getFullTimeMillis()))
            Log.i(workflowTag, "--------")
        }

        // The continue average divides only by runs that had a continue mark, e.g. 3 of 5 runs
        // with 300, 600, 900 ms gives 600 ms.
        if (withContinueCount > 0) {
            val averageContinue = continueTotal.div(withContinueCount)
            Log.i(workflowTag, "Average time between $startLabel & $continueLabel ($withContinueCount cases) : " +
                    getPrintStringForMillis(averageContinue))
        }
        // Guards against dividing by zero when no runs are stored; the average is integer
        // division, so 1001 ms over 2 runs prints 500.
        if (logCount > 0) {
            val averageFull = fullTotal.div(logCount)
            Log.i(workflowTag, "Average time between $startLabel & $endLabel ($logCount cases) : " +
                    getPrintStringForMillis(averageFull))
        }
        Log.i(workflowTag, "--------")
        // With resetLogs false the same runs are printed and averaged again on the next call.
        if (resetLogs) {
            performanceLogs.clear()
        }
    }

    /**
     * Sets how many logs with having the workflow run on each case before automatically printing
     * out the logs.  After printing the logs, the log array is reset to empty and can be used up
     * to the given amount again.
     *
     * @param count the number of cases to run before the logs are printed.  Only a count higher
     * than 0 triggers automatic printing; the default of -1 represents no automatic printing.
     */
    fun setAutoPrintCount(count: Int) {
        // Any value of 0 or below turns auto-printing off.
        autoPrintCount = count
    }
}
