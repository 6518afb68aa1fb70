/*
 * Declares one interface for the app's monitoring calls: starting the agent from an
 * AgentConfiguration, named timers, metrics, error reports with a severity, call tracking,
 * screenshot control, breadcrumbs and user data.
 */
package edu.alrizo.alrizo.analytics.monitoring.wrapper;

import com.appdynamics.eumagent.runtime.AgentConfiguration;
import com.appdynamics.eumagent.runtime.CallTracker;

import edu.alrizo.alrizo.analytics.monitoring.data.MonitoringSeverityLevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InstrumentationWrapper {
    void start(@NotNull AgentConfiguration configuration);

    void startTimer(@NotNull String name);

    void stopTimer(@NotNull String name);

    void reportMetric(@NotNull String name, long value);

    void reportError(@NotNull Throwable throwable, @NotNull MonitoringSeverityLevel severity);

    /**
     * Callers must check the result for null before using the tracker.
     */
    @Nullable
    CallTracker beginCall(@NotNull String className, @NotNull String methodName);

    void blockScreenshots();

    void unblockScreenshots();

    void takeScreenshot();

    boolean screenshotsBlocked();

    void leaveBreadcrumb(@NotNull String breadcrumb, int mode);

    void setUserData(@NotNull String key, @NotNull String value);
}
