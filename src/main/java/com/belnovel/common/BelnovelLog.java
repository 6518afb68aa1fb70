/*
 * Every call goes through getLogLevel, which combines the on/off switch and the threshold into one
 * number, and is written under one fixed tag. Both settings are volatile statics, so a change made
 * on one thread is seen by the next call on any other.
 */
package com.belnovel.common;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's logger over android.util.Log. Messages below the log level, or all of them while
 * global logging is off, are dropped; a level of Integer.MAX_VALUE turns logging off.
 */
public final class BelnovelLog {
    private static final String TAG = "Belnovel";
    private static volatile boolean enabled = false;
    private static volatile int logLevel = Log.WARN;

    private BelnovelLog() {
    }

    public static void globalLoggingEnabled(boolean enable) {
        enabled = enable;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * With logging off this returns Integer.MAX_VALUE, which no Log priority reaches, so one
     * comparison covers both settings.
     */
    public static int getLogLevel() {
        return enabled ? logLevel : Integer.MAX_VALUE;
    }

    public static void v(String message, Object... args) {
        log(Log.VERBOSE, message, args);
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, message, args);
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, message, args);
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, message, args);
    }

    public static void e(Throwable throwable) {
        if (Log.ERROR >= getLogLevel()) {
            Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        }
    }

    private static void log(int priority, String message, Object... args) {
        if (priority < getLogLevel()) {
            return;
        }
        // Formatting runs only when arguments are given, so a message holding a stray % and no
        // args prints as it is; a null message prints as "null".
        String text = args == null || args.length == 0 ? String.valueOf(message) : String.format(Locale.US, message, args);
        Log.println(priority, TAG, text);
    }
}
