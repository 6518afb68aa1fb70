/*
 * Turns a callback-based login through EpicLibrary into a suspend call that returns true on
 * success and throws on failure. The attempt metric is reported before the login starts. Exactly
 * one of the success or failure metrics follows, depending on the callback. On failure, the error
 * text from the library is also sent to the logging repository as a separate background job.
 */
package edu.alrizo.alrizo.task

import android.content.Context
import edu.alrizo.alrizo.analytics.AnalyticsManager
import edu.alrizo.alrizo.analytics.data.CustomMetric
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.request.LogRequest
import edu.alrizo.alrizo.utility.EpicLibrary
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginEpicAsyncTask(val context: Context,
                         private val userGuid: String,
                         private val accessToken: String) : AsyncTask<Boolean>(context) {
    /**
     * Runs on the Default dispatcher. The result is never false, because failure resumes the
     * continuation with an exception instead. A continuation from suspendCoroutine may be resumed
     * only once, so the listener must report success or failure at most once.
     */
    override suspend fun run(): Boolean = withContext(Dispatchers.Default) {
        suspendCoroutine { continuation ->
            AnalyticsManager.reportAndTrackMetric(CustomMetric.MYCHART_LOGIN_ATTEMPT)
            EpicLibrary.login(object : EpicLibrary.EpicLibraryLoginListener {

                override fun onSuccess() {
                    AnalyticsManager.reportAndTrackMetric(CustomMetric.MYCHART_LOGIN_SUCCESS)
                    continuation.resume(true)
                }

                override fun onFailure(message: String, epicErrorMessage: String) {
                    AnalyticsManager.reportAndTrackMetric(CustomMetric.MYCHART_LOGIN_FAILURE)
                    // The log is launched and not awaited, so the exception below reaches the
                    // caller without waiting for the network write.
                    logError(userGuid, epicErrorMessage)
                    continuation.resumeWithException(Exception(message))
                }
            }, userGuid, accessToken, context)
        }
    }

     /**
      * GlobalScope keeps the log job alive even if the caller's coroutine is cancelled.
      * Uppercasing with Locale.ENGLISH makes the GUID text independent of the device locale.
      */
     fun logError(userGuid: String, epicErrorMessage: String) {
        GlobalScope.launch {
                RepositoryProvider.loggingRepository
                        .log("There was an error from epic authenticating the app lib",
                        userGuid.uppercase(Locale.ENGLISH),
                        LogRequest.Action.LogonAction(),
                        epicErrorMessage)
        }

    }
}
