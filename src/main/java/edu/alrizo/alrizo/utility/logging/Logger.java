package edu.alrizo.alrizo.utility.logging;

import android.util.Log;

/**
 * Writes a diagnostic line to the platform log under the caller's tag.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
