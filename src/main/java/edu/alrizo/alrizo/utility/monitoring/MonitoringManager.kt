package edu.alrizo.alrizo.utility.monitoring

import android.app.Application
import androidx.compose.runtime.internal.StabilityInferred
import com.appdynamics.eumagent.runtime.AgentConfiguration
import com.appdynamics.eumagent.runtime.Instrumentation

@StabilityInferred(parameters = 0)
object MonitoringManager {

    // Start Instrumentation with your AppDynamics App Key
    fun start(context: Application) {
        // Takes the Application rather than an Activity context.
        Instrumentation.start(AgentConfiguration.builder()
                .withContext(context)
                .withAppKey("YOUR_APPDYNAMICS_APP_KEY")
				.withCollectorURL("https://pdx-col.eum-appdynamics.com")
				.withScreenshotURL("https://image.eum-appdynamics.com")
				.withLoggingLevel(4)
				.withCrashReportingEnabled( true)
				.withTraceparentHeaderEnabled( true)
				.withScreenshotsEnabled(true)
                .build())
    }

    // Add the user ID as custom user data
    fun setUserId(userId: String) {
        Instrumentation.setUserData("User ID", userId)
    }

    // Leave a breadcrumb to indicate some part of a session
    fun logBreadcrumb(breadcrumbKey: String) {
        Instrumentation.leaveBreadcrumb(breadcrumbKey, 1)
    }

    // Start timing an event
    fun beginTimedEvent(timerName: String) {
        // Timers are keyed by name; endTimedEvent must receive the same string to stop this one.
        Instrumentation.startTimer(timerName)
    }

    // Stop timing an event
    fun endTimedEvent(timerName: String) {
        Instrumentation.stopTimer(timerName)
    }

    // Report an error with a given severity level
    fun logError(error: Error, severityLevel: MonitoringSeverityLevel) {
        // The enum's Int is passed through unchanged, so renumbering MonitoringSeverityLevel
        // changes what gets reported.
        Instrumentation.reportError(error, severityLevel.value)
    }

    // Force an app crash
    fun forceAppCrash() {
        // Nothing here catches this, so it reaches the caller's thread as an uncaught exception.
        throw RuntimeException("Initiating a forced app crash!")
    }

    // Screenshot-related APIs
    fun enableScreenshots() {
        Instrumentation.unblockScreenshots()
    }

    /**
     * Stays in effect until enableScreenshots is called.
     */
    fun disableScreenshots() {
        Instrumentation.blockScreenshots()
    }

    // Take a screenshot unless screenshots are blocked
    fun takeScreenshot() {
        // Checks the block flag first, so disableScreenshots also suppresses these manual
        // captures.
        if (!Instrumentation.screenshotsBlocked()) {
            Instrumentation.takeScreenshot()
        }
    }
}
