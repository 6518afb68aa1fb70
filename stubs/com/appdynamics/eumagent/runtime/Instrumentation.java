// Stand-in for the monitoring agent's (AppDynamics EUM) public API, which no registry serves. It
// keeps the agent's state in the process (user data, breadcrumbs, timers through the agent's
// TimerTracker, the screenshot block) and sends nothing anywhere.
package com.appdynamics.eumagent.runtime;

import com.appdynamics.eumagent.runtime.logging.ADLog;
import com.appdynamics.eumagent.runtime.private_.EventBus;
import com.appdynamics.eumagent.runtime.private_.TimerCall;
import com.appdynamics.eumagent.runtime.private_.TimerTracker;
import com.appdynamics.eumagent.runtime.private_.Timestamp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Instrumentation {
    private static final EventBus agent = new EventBus();
    private static final TimerTracker timers = new TimerTracker(agent);
    private static final Map<String, String> userData = new ConcurrentHashMap<>();
    private static final List<String> breadcrumbs = new ArrayList<>();
    private static final Map<String, Long> metrics = new ConcurrentHashMap<>();
    private static volatile AgentConfiguration configuration;
    private static volatile boolean screenshotsBlocked;
    private static volatile boolean sessionReplayBlocked;

    private Instrumentation() {
    }

    public static void start(AgentConfiguration agentConfiguration) {
        configuration = agentConfiguration;
        ADLog.level = agentConfiguration.loggingLevel;
        ADLog.logInfo("Agent started for app key " + agentConfiguration.appKey);
    }

    public static void setUserData(String key, String value) {
        userData.put(key, value);
    }

    public static synchronized void leaveBreadcrumb(String breadcrumb, int mode) {
        breadcrumbs.add(breadcrumb);
        ADLog.log(1, "Breadcrumb (%d): %s", mode, breadcrumb);
    }

    public static void startTimer(String name) {
        agent.publish(new TimerCall(name, false, new Timestamp()));
    }

    public static void stopTimer(String name) {
        agent.publish(new TimerCall(name, true, new Timestamp()));
    }

    public static void reportMetric(String name, long value) {
        metrics.put(name, value);
        ADLog.log(1, "Metric %s: %d", name, value);
    }

    /**
     * The stand-in tracks no calls: none is timed, so there is no tracker to give.
     */
    public static CallTracker beginCall(String className, String methodName) {
        return null;
    }

    public static void reportError(Throwable error, int severity) {
        ADLog.logAgentError("Reported error (severity " + severity + ")", error);
    }

    public static void blockScreenshots() {
        screenshotsBlocked = true;
    }

    public static void unblockScreenshots() {
        screenshotsBlocked = false;
    }

    public static boolean screenshotsBlocked() {
        return screenshotsBlocked;
    }

    /**
     * Takes one only where screenshots were enabled in the configuration; none is sent anywhere.
     */
    public static void takeScreenshot() {
        AgentConfiguration current = configuration;
        if (current != null && current.screenshotsEnabled && !screenshotsBlocked) {
            ADLog.logInfo("Screenshot requested");
        }
    }

    public static boolean isSessionReplayBlocked() {
        return sessionReplayBlocked;
    }
}
