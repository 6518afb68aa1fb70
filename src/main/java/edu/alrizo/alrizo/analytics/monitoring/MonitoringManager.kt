package edu.alrizo.alrizo.analytics.monitoring

import android.app.Application
import androidx.annotation.VisibleForTesting
import com.alrizo.patient.BuildConfig
import com.appdynamics.eumagent.runtime.AgentConfiguration
import edu.alrizo.alrizo.analytics.data.CustomMetric
import edu.alrizo.alrizo.analytics.monitoring.data.MonitoringSeverityLevel
import edu.alrizo.alrizo.analytics.monitoring.wrapper.InstrumentationWrapper
import edu.alrizo.alrizo.analytics.monitoring.wrapper.InstrumentationWrapperImpl

/**
 * The app's monitoring (AppDynamics): started once by the application, then fed the signed-in
 * user's id, the custom metrics and the errors, all through one InstrumentationWrapper.
 */
object MonitoringManager {
    /**
     * The agent's collector and screenshot hosts: settings that start from BuildConfig; a run or a
     * test may point them elsewhere before start.
     */
    @JvmStatic var collectorUrl: String = BuildConfig.APPDYNAMICS_COLLECTOR_URL
    @JvmStatic var screenshotUrl: String = BuildConfig.APPDYNAMICS_SCREENSHOT_URL

    @VisibleForTesting
    var instrumentation: InstrumentationWrapper = InstrumentationWrapperImpl()

    fun start(context: Application) {
        instrumentation.start(
            AgentConfiguration.builder()
                .withContext(context)
                .withAppKey(BuildConfig.APPDYNAMICS_APP_KEY)
                .withCollectorURL(collectorUrl)
                .withScreenshotURL(screenshotUrl)
                .withLoggingLevel(4)
                .withCrashReportingEnabled(true)
                .withTraceparentHeaderEnabled(true)
                .withScreenshotsEnabled(true)
                .build()
        )
    }

    fun setUserId(userId: String) {
        instrumentation.setUserData("User ID", userId)
    }

    /**
     * Reported under the metric's own name string.
     */
    fun reportMetricWithName(metric: CustomMetric, value: Long) {
        instrumentation.reportMetric(metric.value, value)
    }

    fun logError(error: Throwable, severityLevel: MonitoringSeverityLevel) {
        instrumentation.reportError(error, severityLevel)
    }
}
