/*
 * Implements InstrumentationWrapper by calling the agent's static Instrumentation methods, so
 * MonitoringManager can be given a different wrapper in tests. Each method passes its arguments
 * through unchanged, and only reportError converts its argument first.
 */
package edu.alrizo.alrizo.analytics.monitoring.wrapper

import com.appdynamics.eumagent.runtime.AgentConfiguration
import com.appdynamics.eumagent.runtime.CallTracker
import com.appdynamics.eumagent.runtime.Instrumentation
import edu.alrizo.alrizo.analytics.monitoring.data.MonitoringSeverityLevel

/**
 * The wrapper over the monitoring agent itself: each call goes straight to Instrumentation, the
 * severity as its number.
 */
class InstrumentationWrapperImpl : InstrumentationWrapper {
    override fun start(configuration: AgentConfiguration) = Instrumentation.start(configuration)

    override fun startTimer(name: String) = Instrumentation.startTimer(name)

    override fun stopTimer(name: String) = Instrumentation.stopTimer(name)

    override fun reportMetric(name: String, value: Long) = Instrumentation.reportMetric(name, value)

    /**
     * The severity enum is passed as its value property, which is the form the agent's reportError
     * takes.
     */
    override fun reportError(throwable: Throwable, severity: MonitoringSeverityLevel) =
        Instrumentation.reportError(throwable, severity.value)

    /**
     * The return type stays nullable because the agent may return no tracker, so callers must
     * check the result.
     */
    override fun beginCall(className: String, methodName: String): CallTracker? = Instrumentation.beginCall(className, methodName)

    override fun blockScreenshots() = Instrumentation.blockScreenshots()

    override fun unblockScreenshots() = Instrumentation.unblockScreenshots()

    override fun takeScreenshot() = Instrumentation.takeScreenshot()

    override fun screenshotsBlocked(): Boolean = Instrumentation.screenshotsBlocked()

    /**
     * The mode is passed through unchanged, and its meaning is defined by the agent.
     */
    override fun leaveBreadcrumb(breadcrumb: String, mode: Int) = Instrumentation.leaveBreadcrumb(breadcrumb, mode)

    override fun setUserData(key: String, value: String) = Instrumentation.setUserData(key, value)
}
