// Stand-in for the sign-in client MSAL (com.microsoft.identity), which no registry reached here
// serves: the members the app calls. Sign-in services are not rebuilt and no sign-in page can show:
// an interactive request signs in as the user the run names, with a token from the token endpoint.
package com.microsoft.identity.common.logging;

public class Logger {
    public enum LogLevel {
        ERROR,
        WARN,
        INFO,
        VERBOSE
    }

    public interface ILoggerCallback {
        void log(String tag, LogLevel logLevel, String message, boolean containsPII);
    }

    private static final Logger INSTANCE = new Logger();
    private static volatile boolean allowLogcat;
    private static volatile boolean allowPii;
    private volatile ILoggerCallback externalLogger;
    private volatile LogLevel logLevel = LogLevel.VERBOSE;

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void setExternalLogger(ILoggerCallback externalLogger) {
        this.externalLogger = externalLogger;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public static void setAllowLogcat(boolean allow) {
        allowLogcat = allow;
    }

    public static void setAllowPii(boolean allow) {
        allowPii = allow;
    }
}
