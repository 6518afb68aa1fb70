package epic.mychart.android.library.externalaccounts.googlefit

import android.content.Context
import android.widget.Toast
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataJobScheduler
import epic.mychart.android.library.externalaccounts.shared.supportclasses.HealthMetricMapper
import epic.mychart.android.library.utilities.NotificationUtil
import epic.mychart.android.library.utilities.PreferenceStore
import epic.mychart.android.library.utilities.AppPreferences
import epic.mychart.android.library.utilities.TextUtil
import epic.mychart.android.library.utilities.ThisDevice
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.security.KeyStoreException
import java.util.Calendar
import kotlin.text.Charsets

/**
 * Helper class for performing various functions details with navigating through the Google Fit provider/account setup flow.
 */
object GoogleFitHelper {
    /**
     * Stores a Google Fit Access Token for the specified link.
     *
     * @param accessToken Access token for the OAuth exchange.
     * @param lifetime    Lifetime of the Access Token.
     */
    @JvmStatic
    @Throws(PreferenceStore.KeyGenerationException::class, KeyStoreException::class)
    fun saveAccessToken(linkId: String, accessToken: String, lifetime: Long) {
        // A blank token is skipped without error, so any previously stored value for the link
        // stays in place.
        if (!StringUtils.isNullOrWhiteSpace(accessToken)) {
            val refreshTime = Calendar.getInstance().timeInMillis
            // The key must exist before ThisDevice stores the value; a key failure is thrown to
            // the caller, as declared.
            PreferenceStore.createKey("MyChart_TokenKey", false)
            // Stored as "<token>&&&<expiry millis>". The lifetime is scaled by 800, not 1000, so a
            // lifetime read as seconds expires at 80% of its span; for example, 3600 gives now +
            // 2,880,000 ms, or 48 minutes.
            val tokenValue = "$accessToken&&&${(refreshTime + lifetime * 800)}"
            ThisDevice.saveAccessToken(linkId, tokenValue)
        }
    }

    @JvmStatic
    fun getClientId(context: Context): String {
        // An empty branding string falls back to the fixed placeholder, so the caller never
        // receives an empty id.
        val clientId = context.getString(R.string.Branding_Google_Client_ID)
        return if (TextUtil.isEmpty(clientId)) {
            "GOOGLE_CLIENT_ID_PLACEHOLDER"
        } else clientId
    }

    @JvmStatic
    fun getClientSecret(context: Context): String {
        // Same fallback as getClientId, applied to the secret.
        val clientSecret = context.getString(R.string.Branding_Google_Client_Secret)
        return if (TextUtil.isEmpty(clientSecret)) {
            "GOOGLE_CLIENT_SECRET_PLACEHOLDER"
        } else clientSecret
    }

    /**
     * Logs an partial sync success.  Defaults to Google Fit.
     *
     * @param context Context for showing the toast or hooking up the pending intent for the debug notification.
     */
    @JvmStatic
    fun logPartialSyncSuccess(context: Context, orgID: String) {
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val logMsg = context.getString(R.string.wp_health_data_sync_partial_success_debug_message, getServiceName(context))
            NotificationUtil.showLaunchNotification(context, logMsg, orgID)
            appendLog(context, logMsg)
        }
    }

    /**
     * Logs an connection failure.  Defaults to Google Fit.
     *
     * @param context Context for showing the toast or hooking up the pending intent for the debug notification.
     */
    @JvmStatic
    fun logConnectionFailure(context: Context?, e: Exception, orgID: String?) {
        // check context to make sure we have the right environment needed for the calling these methods
        if ((context != null) && AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val logMsg = context.getString(R.string.wp_health_data_connection_failed_debug_message, e.toString(), getServiceName(context))
            NotificationUtil.showLaunchNotification(context, logMsg, orgID)
            appendLog(context, logMsg)
        }
    }

    /**
     * Logs an initial failure.  Defaults to Google Fit.
     *
     * @param context Context for showing the toast or hooking up the pending intent for the debug notification.
     */
    @JvmStatic
    fun logInitialFailure(context: Context?, e: Exception, orgID: String) {
        // check context to make sure we have the right environment needed for the calling these methods
        if ((context != null) && AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val logMsg = context.getString(R.string.wp_google_fit_initial_fail_debug_message, e.toString())
            NotificationUtil.showLaunchNotification(context, logMsg, orgID)
            appendLog(context, logMsg)
        }
    }

    /**
     * Fetches access token from the tokenFetch flow.
     */
    @JvmStatic
    fun fetchAccessToken(orgID:String, clientId: String, clientSecret: String, authCode: String, listener: AuthListener){
        // Returns at once; the listener is called later on the main thread through onPostExecute.
        TokenFetchTask(orgID,listener).execute(clientId, clientSecret, authCode)
    }

    /**
     * Logs invalid data.  Defaults to Google Fit.
     *
     * @param context Context for showing the toast or hooking up the pending intent for the debug notification.
     */
    @JvmStatic
    fun logInvalidData(context: Context, orgID: String) {
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val logMsg = context.getString(R.string.wp_health_data_sync_invalid_data_debug_message, getServiceName(context))
            NotificationUtil.showLaunchNotification(context, logMsg, orgID)
            appendLog(context, logMsg)
        }
    }

    @JvmStatic
    fun showWriteFailureToast(context: Context) {
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            // The toast appears only when debug sync logging is on; otherwise the write failure is
            // silent.
            ToastUtil.makeText(context, "Failed to write Google Fit Access Token to Storage.", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Logs a epic file failure.  Defaults to Google Fit.
     *
     * @param context Context for showing the toast or hooking up the pending intent for the debug notification.
     */
    @JvmStatic
    fun logEpicFileFailure(context: Context, orgID: String) {
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val logMsg = context.getString(R.string.wp_health_data_epic_file_failed_debug_message, getServiceName(context))
            NotificationUtil.showLaunchNotification(context, logMsg, orgID)
            appendLog(context, logMsg)
        }
    }

    /**
     * Logs a epic file disconnection.  Defaults to Google Fit.
     */
    @JvmStatic
    fun logEpicFileDisconnected(context: Context, orgID: String) {
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val logMsg = context.getString(R.string.wp_health_data_epic_file_disconnected_debug_message, getServiceName(context))
            NotificationUtil.showLaunchNotification(context, logMsg, orgID)
            appendLog(context, logMsg)
        }
    }

    /**
     * Logs a sync failure for a specific metric.
     */
    @JvmStatic
    fun logSyncError(context: Context?, metric: Int, e: Exception, orgID: String?) {
        // check context to make sure we have the right environment needed for the calling these methods
        if ((context != null) && AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val logMsg = context.getString(R.string.wp_health_data_sync_error_debug_message, HealthMetricMapper.getMetricName(metric, context), e.toString(), getServiceName(context))
            NotificationUtil.showLaunchNotification(context, logMsg, orgID)
            appendLog(context, logMsg)
        }
    }

    /**
     * Logs a reauthentication error.  Defaults to Google Fit.
     */
    @JvmStatic
    fun logReauthentication(context: Context?, e: Exception, orgID: String) {
        // check context to make sure we have the right environment needed for the calling these methods
        if (context != null) {
            // Sync is cancelled whether or not logging is on, since further syncs would fail until
            // the user signs in again.
            HealthDataJobScheduler(context).cancelSync()

            // show notification if we are logging otherwise show the link notification
            if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
                val msg = context.getString(R.string.wp_google_fit_reauthentication_debug_message, e.toString())
                NotificationUtil.showLaunchNotification(context, msg, orgID)
                appendLog(context, msg)
            } else {
                // With logging off, the user gets a notification that leads to health links, so
                // the account can be relinked.
                val msg = context.getString(R.string.wp_google_fit_reauthentication_message)
                NotificationUtil.showHealthLinksNotification(context, msg, orgID)
            }
        }
    }

    /**
     * Logs a successful sync with data.  Defaults to Google Fit.
     *
     * @param context Context for showing the toast or hooking up the pending intent for the debug notification.
     */
    @JvmStatic
    fun logWithDataSuccess(context: Context, orgID: String) {
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val logMsg = context.getString(R.string.wp_health_data_sync_success_with_data_debug_message, getServiceName(context))
            NotificationUtil.showLaunchNotification(context, logMsg, orgID)
            appendLog(context, logMsg)
        }
    }

    /**
     * Logs a sign in failure.  Defaults to Google Fit.
     *
     * @param context Context for showing the toast or hooking up the pending intent for the debug notification.
     */
    @JvmStatic
    fun logSignInFailure(context: Context?, orgID: String,e: Exception) {
        // check context to make sure we have the right environment needed for the calling these methods
        if (context != null) {
            // check if for sure the main log exception flag is on. If not then display toast
            if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
                val logMsg = context.getString(R.string.wp_google_fit_sign_in_fail_debug_message, e.toString())
                NotificationUtil.showLaunchNotification(context, logMsg, orgID)
                appendLog(context, logMsg)
            } else {
                // With logging off, only a short toast shows, and nothing is written to the log
                // file.
                Toast.makeText(context, R.string.wp_google_fit_sign_in_fail_message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Gets the string name of the service that is reading health data.
     *
     * @return The name of the service reading data.
     */
    private fun getServiceName(context: Context): String {
        // Any status short of fully authenticated uses the generic name, and Health Connect
        // availability is not checked.
        return if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            context.getString(R.string.wp_health_data_debug_name)
        } else {
            if (HealthConnectUtils.isHealthConnectEnabled(context)) {
                context.getString(R.string.wp_health_connect_name)
            } else {
                context.getString(R.string.wp_google_fit_name)
            }
        }
    }

    /**
     * Gets the string representation of what data types we are pulling from.
     *
     * @param context  Context for pulling resources from.
     * @param dataTypes The data types we are pulling data from.
     * @return The string representation of what data types we are pulling data from.
     */
    @JvmStatic
    fun getDataTypesDescription(context: Context, dataTypes: List<Int>): String {
        // remove redundant data types from list
        val filteredSet = dataTypes.mapNotNull { type ->
            when (type) {
                // 32007 is reported under the name of 32105, so the two collapse into one entry
                // after toSet.
                32007 -> 32105
                // 32008 is dropped from the description entirely.
                32008 -> null
                else -> type
            }
        }.toSet()
        // convert to list of metric names
        val metricList = filteredSet.map { dataType ->
            HealthMetricMapper.getMetricName(dataType, context)
        }
        // merges metric names into a string with the right syntax
        return TextUtil.joinList(context, metricList)
    }

    /**
     * Logs a success sync with no data.  Defaults to Google Fit.
     *
     * @param context Context for showing the toast or hooking up the pending intent for the debug notification.
     */
    @JvmStatic
    fun logNoDataSuccess(context: Context?, orgID: String) {
        if ((context != null) && AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val logMsg = context.getString(R.string.wp_health_data_sync_success_no_data_debug_message, getServiceName(context))
            NotificationUtil.showLaunchNotification(context, logMsg, orgID)
            appendLog(context, logMsg)
        }
    }

    /**
     * Appends a debug messsage to the log file.
     *
     * @param message Message to append to the log.
     */
    @JvmStatic
    fun appendLog(context: Context, message: String) {
        // open file and check path
        val logfileName = if (HealthConnectUtils.isHealthConnectEnabled(context)) "HealthConnectLogs.txt" else "GoogleFitLogs.txt"
        // The log goes to external permanent storage; the file name depends on Health Connect
        // availability at the time of each write, so entries can be split across two files.
        val path = FileUtil.FileType.MYCHART_EXTERNAL_PERMANENT.getPath(context)
        val file = File(path, logfileName)

        // The directory is created before the file is opened; the return value is ignored when it
        // already exists.
        path.mkdirs()

        val cal = Calendar.getInstance()
        val timeStamp = DateUtil.getDateString(cal.time, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES_SECONDS, cal.timeZone)

        // append to file
        val fos = FileOutputStream(file, true)
        // use closes the writer and, through it, the stream, even if the write throws. Opening in
        // append mode keeps earlier entries. File errors are thrown to the caller.
        BufferedWriter(OutputStreamWriter(fos, Charsets.UTF_8), 8192).use { writer ->
            writer.write("$timeStamp : $message")
            writer.newLine()
        }
    }

    /**
     * An interface for handling various outcomes for fetching the access token for Google Fit.
     */
    interface AuthListener {
        /**
         * The token is declared nullable, but TokenFetchTask only calls onSuccess with a non-null
         * token.
         */
        fun onSuccess(token: GoogleFitAccessToken?)
        fun onFailed()
    }
}
