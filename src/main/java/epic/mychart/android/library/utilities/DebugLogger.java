/*
 * Writes info-level messages to the Android log only when the app is self-submitted, through one
 * lazily created shared instance. The second overload can append a failed service response's code
 * and issue title.
 */
package epic.mychart.android.library.utilities;

import android.util.Log;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceResponse;

public final class DebugLogger {

    private static DebugLogger instance;
    private boolean selfSubmitted;

    public static synchronized DebugLogger getInstance() {
        if (instance == null) {
            instance = new DebugLogger();
            // The self-submitted flag is read once, when the singleton is first created, so later
            // changes to it are not picked up by logging.
            instance.selfSubmitted = MyChartManager.isSelfSubmittedApp();
        }
        return instance;
    }

    public void log(final String message) {
        if (!selfSubmitted) {
            return;
        }

        Log.i("MyChart", message);
    }

    /**
     * Logs the message with the failed response's code and issue.
     */
    public void log(final ServiceResponse error, final String message) {
        if (error == null) {
            log(message);
            return;
        }
        // For example, message "Load failed" with code 404 and title "Not Found" logs "Load failed
        // (404 Not Found)".
        log(message + " (" + error.getResponseCode() + " " + error.getIssueTitle() + ")");
    }

    private DebugLogger() {
    }
}
