// Stand-in for the monitoring agent's (AppDynamics EUM) log, which no registry serves; writes to
// android.util.Log under the tag "AppDynamics". Levels: 1 verbose, 2 info, 3 warning, 4 error.
package com.appdynamics.eumagent.runtime.logging;

import android.util.Log;

import java.util.Locale;

public final class ADLog {
    private static final String TAG = "AppDynamics";

    /**
     * The lowest level written; set from the agent configuration's logging level.
     */
    public static volatile int level = 4;

    private ADLog() {
    }

    public static boolean isVerboseLoggingEnabled() {
        return level <= 1;
    }

    public static boolean isInfoLoggingEnabled() {
        return level <= 2;
    }

    public static void log(int messageLevel, String format, Object... args) {
        if (messageLevel >= level) {
            Log.println(priority(messageLevel), TAG, String.format(Locale.US, format, args));
        }
    }

    public static void logVerbose(String message) {
        log(1, "%s", message);
    }

    public static void logInfo(String message) {
        log(2, "%s", message);
    }

    public static void logAgentError(String message) {
        log(4, "%s", message);
    }

    public static void logAgentError(String message, Throwable error) {
        log(4, "%s: %s", message, Log.getStackTraceString(error));
    }

    private static int priority(int messageLevel) {
        switch (messageLevel) {
            case 1:
                return Log.VERBOSE;
            case 2:
                return Log.INFO;
            case 3:
                return Log.WARN;
            default:
                return Log.ERROR;
        }
    }
}
