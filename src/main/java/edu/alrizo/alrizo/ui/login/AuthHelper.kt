/*
 * Wraps the MSAL multiple-account client for sign-in. It creates one shared client asynchronously,
 * sends MSAL's log output to a buffer and an error reporter, gets access tokens silently or with a
 * login prompt, and signs off by removing every cached account. A silent request loads the
 * accounts; AccessTokenSilentCallback picks the one matching the stored last-known id, and
 * SilentAuthenticationCallback stores the new id and token expiration in UserPreferences before
 * notifying the listener. PromptedCallback stores an interactive result the same way.
 * multipleAccountApplication stays null until MSAL's creation callback fires, so init must run and
 * finish before any token or sign-off call can reach MSAL.
 */
package edu.alrizo.alrizo.ui.login

import android.app.Activity
import android.app.Application
import android.content.Context
import com.alrizo.patient.BuildConfig
import com.alrizo.patient.R
import com.microsoft.identity.client.AcquireTokenParameters
import com.microsoft.identity.client.AcquireTokenSilentParameters
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.Prompt
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalArgumentException
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalDeclinedScopeException
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalServiceException
import com.microsoft.identity.client.exception.MsalUiRequiredException
import com.microsoft.identity.client.exception.MsalUserCancelException
import com.microsoft.identity.common.logging.Logger
import edu.alrizo.library.utility.Log
import edu.alrizo.alrizo.activity.base.BaseActivity
import edu.alrizo.alrizo.analytics.AnalyticsManager
import edu.alrizo.alrizo.analytics.data.CustomMetric
import edu.alrizo.alrizo.analytics.monitoring.MonitoringManager
import edu.alrizo.alrizo.analytics.monitoring.data.MonitoringSeverityLevel
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.utility.UserPreferences
import java.io.IOException
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AuthHelper {

    /**
     * Default handed to getLastKnownTokenExp whenever isTokenDateExpired is called without its own
     * timeout.
     */
    const val AUTHENTICATION_TIMEOUT_IN_MINUTES = 25L

    /**
     * Private and never reassigned in this object, so every report sent from logErrorAndReport
     * carries this same value.
     */
    private var defaultUserId: String = "unknown" // Placeholder user id sent with error reports

    @JvmField
    var multipleAccountApplication: IMultipleAccountPublicClientApplication? = null

    /**
     * Gates only the Log.d lines tagged "MFA"; messages are appended to logBuffer whether or not
     * it is set.
     */
    var debugLogging = false

    /**
     * For the interactive flow, PromptedCallback calls one of these per MSAL callback, and
     * getAccessTokenWithPrompt calls failed directly when no client exists yet.
     */
    interface AuthenticationListener {
        fun canceled()
        fun failed(exception: Exception)
        fun successful(accessToken: String?)
    }

    interface LoadAccountListener {
        fun canceled()
        fun failed(exception: Exception? = null)
        fun onChanged(previous: IAccount?, current: IAccount?)
        fun successful(account: IAccount?)
    }

    /**
     * successful is called once signOff has started the removals, not when they finish, so
     * accountRemovedFailure can still arrive afterwards, once per account that fails.
     */
    interface SignOffListener {
        fun successful()
        fun failed(exception: Exception)
        fun failedToGetAccounts()
        fun accountRemovedFailure(exception: Exception?)
    }

    /**
     * onChanged can fire several times, once per account examined, before the single final
     * canceled, failed, noAccountsFound or successful call.
     */
    interface SilentAuthListener {
        fun canceled()
        fun failed(exception: Exception? = null, account: IAccount?)
        fun noAccountsFound()
        fun onChanged(previous: IAccount?, current: IAccount?)
        fun successful(accessToken: String?, account: IAccount?)
    }

    interface ValidateIdentityListener {
        fun failed(exception: Exception? = null)
        fun successful(identity: Identity)
    }

    /**
     * A replaceable hook; logErrorAndReport calls it only for ERROR-level MSAL messages whose
     * fourth flag is false.
     */
    interface ErrorReporter {
        fun send(userId: String, tag: String, logLevel: Logger.LogLevel, message: String, suppressReport: Boolean)
    }

    /**
     * The default launches in GlobalScope, so send returns at once and the report is not tied to
     * any screen's lifetime; tag, logLevel and suppressReport are not used.
     */
    var errorReporter: ErrorReporter = object : ErrorReporter {
        override fun send(userId: String, tag: String, logLevel: Logger.LogLevel, message: String, suppressReport: Boolean) {
            GlobalScope.launch {
                sendErrorReport(userId, message)
            }
        }
    }

    /**
     * Each append happens inside synchronized on this builder, because the logger callbacks can
     * run on threads other than the caller's.
     */
    private var logBuffer: StringBuilder = StringBuilder() // Collects MSAL log output

    /**
     * Once the id reads back as null, AccessTokenSilentCallback takes its no-last-known-account
     * branch and accepts the first account MSAL returns.
     */
    @JvmStatic
    fun clearLastKnownInfo(context: Context) {
        UserPreferences(context).apply {
            setLastKnownTokenExp(null)
            lastKnownAccountId = null
        }
    }

    /**
     * Installed by setupDebugLogger in debug builds; only the message is used, and it always goes
     * into the buffer, while logcat output depends on debugLogging.
     */
    private fun logDebug(tag: String, level: Logger.LogLevel, message: String?, suppressReport: Boolean) {
        if (debugLogging) {
            Log.d("MFA", "$message\n")
        }
        synchronized(logBuffer) {
            logBuffer.appendLine(message)
        }
    }

    /**
     * Installed by setupLogger in release builds. The fourth argument is the flag MSAL passes with
     * each message, so a flagged ERROR message is buffered but not reported.
     */
    private fun logErrorAndReport(tag: String?, level: Logger.LogLevel?, message: String?, suppressReport: Boolean) {
        synchronized(logBuffer) {
            logBuffer.appendLine(message)
        }
        if (level == Logger.LogLevel.ERROR && !suppressReport) {
            errorReporter.send(defaultUserId, tag!!, level!!, message!!, suppressReport)
        }
    }

    /**
     * Reconfigures the MSAL logger on every call, but starts client creation only while no client
     * is stored. The creation is asynchronous, so init returns before multipleAccountApplication
     * is set.
     */
    @JvmStatic
    fun init(app: Application) {

        // Go ahead and configure our logger
        initLogger(app)

        // Now make the MSAL clients
        if (multipleAccountApplication == null) {
            PublicClientApplication.createMultipleAccountPublicClientApplication(
                app,
                R.raw.msal_config,
                object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                    override fun onCreated(application: IMultipleAccountPublicClientApplication) {
                        multipleAccountApplication = application
                    }

                    // The client stays null after a failure, so a later
                    // getOrInitClient(application) call starts creation again.
                    override fun onError(exception: MsalException) {
                        MonitoringManager.logError(exception, MonitoringSeverityLevel.WARNING)
                    }
                }
            )
        }

        isTokenDateExpired(app) // This will conveniently load the preferences && log the value so we know where we're starting
    }

    /**
     * Each is created once when the object initializes, so the same instance, with a stack trace
     * from that moment, reaches every listener that receives it.
     */
    val invalidContextException = Exception("Context is null")
    val invalidApplicationException = Exception("Unable to get Client Application")
    val accountMismatchException = Exception("Id does not match last known id")
    val tooManyAccountsException = Exception("Too many accounts")

    /**
     * The first matching branch wins. The two analytics branches report a metric without
     * monitoring; only the else branch does both.
     */
    private fun handleMsalException(exception: MsalException) {
        when (exception) {
            is MsalUiRequiredException -> AnalyticsManager.reportMetric(CustomMetric.MSAL_SILENT_TOKEN_REFRESH_FAIL_REQUIRES_INTERACTION)
            is MsalUserCancelException -> AnalyticsManager.reportMetric(CustomMetric.MSAL_INTERACTIVE_TOKEN_USER_CANCELLED)
            is MsalDeclinedScopeException -> MonitoringManager.logError(exception, MonitoringSeverityLevel.CRITICAL)
            is MsalServiceException -> MonitoringManager.logError(exception, MonitoringSeverityLevel.WARNING)
            is MsalClientException -> MonitoringManager.logError(exception, MonitoringSeverityLevel.WARNING)
            is MsalArgumentException -> MonitoringManager.logError(exception, MonitoringSeverityLevel.WARNING)
            else -> {
                AnalyticsManager.reportMetric(CustomMetric.MSAL_UNKNOWN_ERROR)
                MonitoringManager.logError(exception, MonitoringSeverityLevel.WARNING)
            }
        }
    }

    /**
     * Expired means now is at or after the stored expiration. With a stored 10:00:00.000, a check
     * at 09:59:00.000 gives -60000 ms and returns false, while a check at exactly 10:00:00.000
     * gives 0 and returns true. No stored value counts as expired.
     */
    @JvmStatic
    fun isTokenDateExpired(application: Application, timeoutInMinutes: Long = AUTHENTICATION_TIMEOUT_IN_MINUTES): Boolean {
        return UserPreferences(application).getLastKnownTokenExp(timeoutInMinutes)?.let { tokenExpiration ->
            val now = Calendar.getInstance().time
            val difference = (now.time - tokenExpiration.time.time).also {
                if (debugLogging) {
                    Log.d("MFA", "AH token expired = ${it >= 0}")
                }
            }
            difference >= 0
        } ?: run {
            if (debugLogging) {
                Log.d("MFA", "AH token expired = true")
            }
            true
        }
    }

    @JvmStatic
    fun ensureInitialized(context: Context?) {
    }

    @JvmStatic
    fun showExpectedInfo(activity: Activity) {
    }

    /**
     * Accepts an Application or either BaseActivity type; any other Context, or null, gets
     * invalidContextException. If the client is not created yet, this starts init and reports
     * invalidApplicationException, so the caller has to try again later.
     */
    @JvmStatic
    fun signOff(context: Context?, listener: SignOffListener? = null) {
        (context as? Application ?: (context as? BaseActivity)?.application ?: (context as? edu.alrizo.alrizo.ui.BaseActivity)?.application)?.let { app ->
            getOrInitClient(app)?.let { client ->
                client.getAccounts(object : IPublicClientApplication.LoadAccountsCallback {
                    // removeAccount is asynchronous, so successful fires right after the removals
                    // start, and also fires for an empty list. The stored last-known id and
                    // expiration stay as they are; clearing them is clearLastKnownInfo's job.
                    override fun onTaskCompleted(result: List<IAccount>) {
                        if (result.isNotEmpty()) {
                            result.forEach { account ->
                                if (debugLogging) {
                                    Log.d("MFA", "Removing account ${account.id} ${account.username}")
                                }
                                client.removeAccount(account, getRemoveAccountCallback(account, listener))
                            }
                        }
                        listener?.successful()
                    }

                    // Only the callback is signalled; the MSAL exception is not passed on.
                    override fun onError(exception: MsalException) {
                        listener?.failedToGetAccounts()
                    }
                })
            } ?: listener?.failed(invalidApplicationException)
        } ?: listener?.failed(invalidContextException)
    }

    /**
     * Builds a silent request for one account, using the authority from the client's own
     * configuration and the scopes from BuildConfig. The callback keeps the account so that a
     * failure can name it.
     */
    private fun acquireTokenSilentlyForAccount(account: IAccount, application: Application, listener: SilentAuthListener?) {
        val authority = (multipleAccountApplication as PublicClientApplication).configuration.defaultAuthority.authorityURL.toString()
        if (debugLogging) {
            Log.d("MFA", "AH silently acquire token for account ${account.username}")
        }
        val parameters = AcquireTokenSilentParameters.Builder()
            .fromAuthority(authority)
            .withScopes(BuildConfig.MSAL_SCOPES.asList())
            .forAccount(account)
            .withCallback(getSilentAuthenticationCallback(application, listener, account))
            .build()

        // Counted before the client is checked, so an attempt that fails for lack of a client is
        // still counted.
        AnalyticsManager.reportAndTrackMetric(CustomMetric.MSAL_SILENT_TOKEN_REFRESH_ATTEMPT)

        // With no client, the listener gets a new Exception that has the shared
        // invalidApplicationException as its cause, and a null account.
        getOrInitClient()?.acquireTokenSilentAsync(parameters)
            ?: listener?.failed(Exception(invalidApplicationException), null)
    }

    /**
     * Logs verbosely to logcat with PII off and sends each message to logDebug; a setup failure is
     * only printed, so init carries on.
     */
    private fun setupDebugLogger(application: Application) {
        ensureInitialized(application)
        try {
            Logger.getInstance().run {
                setExternalLogger { tag, logLevel, message, maskedPii -> logDebug(tag, logLevel, message, maskedPii) }
                setLogLevel(Logger.LogLevel.VERBOSE)
                Logger.setAllowLogcat(true)
                Logger.setAllowPii(false)
            }
        } catch (e: Exception) {
            if (debugLogging) {
                Log.d("MFA", "AH Failed to create MSAL Debug Logger")
            }
            e.printStackTrace()
        }
    }

    /**
     * Forwards only ERROR-level messages, with logcat off, to logErrorAndReport, which may send a
     * report; setup failures are only printed.
     */
    private fun setupLogger() {
        try {
            Logger.getInstance().run {
                setExternalLogger { tag, logLevel, message, maskedPii -> logErrorAndReport(tag, logLevel, message, maskedPii) }
                setLogLevel(Logger.LogLevel.ERROR)
                Logger.setAllowLogcat(false)
                Logger.setAllowPii(false)
            }
        } catch (e: Exception) {
            if (debugLogging) {
                Log.d("MFA", "AH Failed to create MSAL Logger")
            }
            e.printStackTrace()
        }
    }

    /**
     * getOrInitClient is called without the application, so a missing client is not created here;
     * the listener gets invalidApplicationException with no account.
     */
    fun getAccessTokenSilently(application: Application, listener: SilentAuthListener? = null) {
        if (debugLogging) {
            Log.d("MFA", "AH Attempting to access token silently")
        }

        getOrInitClient()?.getAccounts(AccessTokenSilentCallback(listener, application))
            ?: listener?.failed(invalidApplicationException, null)
    }

    /**
     * Prompt.LOGIN makes the user enter credentials even when a session exists. Passing
     * activity.application means a missing client starts init, but this call still fails.
     */
    fun getAccessTokenWithPrompt(activity: Activity, listener: AuthenticationListener? = null) {
        val authority = multipleAccountApplication?.let { (it as? PublicClientApplication)?.configuration?.defaultAuthority?.authorityURL }
        if (debugLogging) {
            Log.d("MFA", "AH Attempting to access token with prompt where app default authority url is $authority")
        }
        val parameters = AcquireTokenParameters.Builder()
            .fromAuthority(authority.toString())
            .startAuthorizationFromActivity(activity)
            .withScopes(BuildConfig.MSAL_SCOPES.asList())
            .withPrompt(Prompt.LOGIN)
            .withCallback(getPromptedCallback(activity, listener))
            .build()
        AnalyticsManager.reportAndTrackMetric(CustomMetric.MSAL_INTERACTIVE_TOKEN_REFRESH_ATTEMPT)
        getOrInitClient(activity.application)?.acquireToken(parameters) ?: listener?.failed(invalidApplicationException)
    }

    // Returns the shared MSAL client; if it doesn't exist yet, starts initialization (when possible) and returns null
    fun getOrInitClient(application: Application? = null): IMultipleAccountPublicClientApplication? = multipleAccountApplication ?: run {
        application?.let {
            init(it)
        }
        // Returns null even when init was just started, because the client arrives later through
        // onCreated; the first request in a fresh process therefore fails.
        null
    }

    /**
     * find runs the predicate over the accounts in list order, with side effects, and stops at the
     * first true. With last-known "B" and accounts [A, B], the listener gets onChanged(B, A), then
     * B is matched and refreshed. With last-known "B" and accounts [A], it gets onChanged(null, A)
     * and then noAccountsFound.
     */
    private class AccessTokenSilentCallback(val listener: SilentAuthListener?, val application: Application) : IPublicClientApplication.LoadAccountsCallback {
        override fun onTaskCompleted(result: List<IAccount>?) {
            // Search for our last known account id in the list of acquired accounts;
            // refresh its token if expired and report account changes to the listener
            result?.find { account ->
                UserPreferences(application).let { prefs ->
                    prefs.lastKnownAccountId?.let { lastKnownId ->
                        if (lastKnownId == account.getId()) {
                            // A matching account with an unexpired token takes it from MSAL's cache;
                            // an expired one goes through a silent refresh. Either callback reports
                            // the outcome later.
                            if (!isTokenDateExpired(application)) {
                                // It's /not/ expired
                                if (debugLogging) {
                                    Log.d("MFA", "AH [AccessTokenSilent] returning account (AccountId matches & not expired): ${account.username}")
                                }
                                // Only the unexpired branch announces the account, with no
                                // previous account; both branches then send the same silent
                                // request.
                                listener?.onChanged(null, account)
                                acquireTokenSilentlyForAccount(account, application, listener)
                            } else {
                                // It /is/ expired
                                if (debugLogging) {
                                    Log.d("MFA", "AH [AccessTokenSilent] get silently (AccountId matches, but expired) for account: ${account.username}")
                                }
                                acquireTokenSilentlyForAccount(account, application, listener)
                            }
                            true // Found the one
                        } else {
                            // The account doesn't match the last known account, call the listener with what appears to be a new account
                            val previousAccount = result.find { it.id.equals(prefs.lastKnownAccountId) }
                            if (debugLogging) {
                                Log.d("MFA", "AH [AccessTokenSilent] changed because accountIds don't match, previous account ${previousAccount?.username}, new account ${account.username}")
                            }
                            listener?.onChanged(previousAccount, account)
                            false //  not a match, try the next account
                        }
                    } ?: run {
                        // We don't know if there was a last known account
                        if (debugLogging) {
                            Log.d("MFA", "AH [AccessTokenSilent] changed because we don't know if there was a last known account, new account ${account.username}")
                        }
                        listener?.onChanged(null, account)
                        acquireTokenSilentlyForAccount(account, application, listener)
                        // With no stored id, the first account in the list is always the one
                        // chosen.
                        true
                    }
                }
            } ?: run {
                // Not found in the list
                if (debugLogging) {
                    Log.d("MFA", "AH [AccessTokenSilent] noAccountsFound")
                }
                // Reached when the list is null or empty, or when a stored id matches none of the
                // accounts.
                listener?.noAccountsFound()
            }
        }

        /**
         * Unlike the token callbacks, this does not call handleMsalException; the exception, which
         * may be null, goes straight to the listener with no account.
         */
        override fun onError(exception: MsalException?) {
            if (debugLogging) {
                Log.d("MFA", "AH [AccessTokenSilent] onError ${exception?.errorCode} ${exception?.message}")
            }
            listener?.failed(exception, null)
        }
    }

    /**
     * Saves the result before notifying the listener, so a silent request made from successful
     * already sees the new id and expiration.
     */
    class PromptedCallback(val activity: Activity, val listener: AuthenticationListener?) : AuthenticationCallback {

        override fun onSuccess(authenticationResult: IAuthenticationResult?) {
            authenticationResult?.let { result ->
                saveAuthenticationResult(result, activity.application)
                listener?.successful(result.accessToken)
            } ?: run {
                if (debugLogging) {
                    Log.d("MFA", "AH Get Token Interactive called onSuccess, but authenticationResult is null")
                }
                // A null result is reported as a MsalUiRequiredException built here.
                listener?.failed(MsalUiRequiredException("authenticationResult is null"))
            }
        }

        override fun onError(exception: MsalException?) {
            if (debugLogging) {
                Log.d("MFA", "AH Get Token Interactive onError ${exception?.errorCode} ${exception?.message}")
            }
            // A null exception is replaced by a newly built MsalUiRequiredException in each of the
            // two calls, so monitoring and the listener receive different instances.
            handleMsalException(exception ?: MsalUiRequiredException("exception is null"))
            listener?.failed(exception ?: MsalUiRequiredException("exception is null"))
        }

        override fun onCancel() {
            if (debugLogging) {
                Log.d("MFA", "AH Get Token Interactive onCancel")
            }
            // No metric or monitoring entry is made for a cancel here.
            listener?.canceled()
        }
    }

    private fun getPromptedCallback(activity: Activity, listener: AuthenticationListener?) = PromptedCallback(activity, listener)

    /**
     * onRemoved only logs; signOff has already reported success to the listener.
     */
    private class RemoveAccountCallback(val account: IAccount?, val listener: SignOffListener?) : IMultipleAccountPublicClientApplication.RemoveAccountCallback {
        override fun onError(exception: MsalException?) {
            listener?.accountRemovedFailure(exception)
        }

        override fun onRemoved() {
            if (debugLogging) {
                Log.d("MFA", "SO Signed off account: ${account?.username}")
            }
        }
    }

    private fun getRemoveAccountCallback(account: IAccount?, listener: SignOffListener?) = RemoveAccountCallback(account, listener)

    private class SilentAuthenticationCallback(val application: Application, val listener: SilentAuthListener?, val account: IAccount) : AuthenticationCallback {
        override fun onCancel() {
            if (debugLogging) {
                Log.d("MFA", "AH [AccessTokenSilentAsync] onCancel for account ${account.username}")
            }
            listener?.canceled()
        }

        override fun onSuccess(authenticationResult: IAuthenticationResult?) {
            // Counted before the result is checked, so a null result or an account mismatch still
            // counts as a success.
            AnalyticsManager.reportMetric(CustomMetric.MSAL_SILENT_TOKEN_REFRESH_SUCCESS)
            if (debugLogging) {
                Log.d("MFA", "AH [AccessTokenSilentAsync] onSuccess for account ${authenticationResult?.account?.username}")
            }
            authenticationResult?.let { authResult ->
                if (UserPreferences(application).lastKnownAccountId?.let{ it == authResult.account.id } != false) {
                    saveAuthenticationResult(authResult, application)
                    listener?.successful(authResult.accessToken, authResult.account)
                } else {
                    if (debugLogging) {
                        Log.d("MFA", "AH [AccessTokenSilentAsync] Success with a /different/ authentication result account ${authResult.account.username}")
                    }
                    // Reports the account that was requested, not the one in the result.
                    listener?.failed(accountMismatchException, account)
                }
            } ?: run {
                if (debugLogging) {
                    Log.d("MFA", "AH [AccessTokenSilentAsync] Success, but authResult is null")
                }
                listener?.failed(Exception("authResult is null"), account)
            }
        }

        override fun onError(exception: MsalException?) {
            AnalyticsManager.reportMetric(CustomMetric.MSAL_SILENT_TOKEN_REFRESH_FAIL)
            if (debugLogging) {
                Log.d("MFA", "AH SE3: AcquireTokenSilent (AcquireTokenSilentAsync.onError) Msal Exception ${exception?.errorCode} ${exception?.message ?: ""}")
            }
            // Monitoring gets a placeholder when the exception is null, while the listener still
            // receives the original exception, which may be null.
            handleMsalException(exception ?: MsalUiRequiredException("exception is null"))
            listener?.failed(exception, account)
        }
    }

    private fun getSilentAuthenticationCallback(application: Application, listener: SilentAuthListener?, account: IAccount) = SilentAuthenticationCallback(application, listener, account)

    private fun isLastKnownAccount(account: IAccount, application: Application): Boolean {
        UserPreferences(application).lastKnownAccountId?.let {
            return it.equals(account.id)
        } ?: run {
            // No last known account, so any account is accepted
            return true
        }
    }

    private fun readMsalConfig(context: Context): String? {
        try {
            context.resources.openRawResource(R.raw.msal_config).bufferedReader().use {
                return it.readText()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Posts a sign-in error to the logging service; the service's answer is not looked at.
     */
    private suspend fun sendErrorReport(userId: String, message: String) {
        RepositoryProvider.loggingRepository.log(message = message, userId = userId)
    }

    private fun initLogger(application: Application) {
        // The debug or release logger choice is fixed by the build, not by debugLogging.
        BuildConfig.DEBUG.let {
            if (it) {
                setupDebugLogger(application)
            } else {
                setupLogger()
            }
        }
    }

    /**
     * A non-Date expiresOn becomes null, and since the next let is not null-safe, null is written.
     * That clears the stored expiration, and isTokenDateExpired then reports the token as expired.
     */
    private fun saveTokenExpiration(expiresOn: Any, application: Application) {
        if (debugLogging) {
            Log.d("MFA", "AH token exp = $expiresOn")
        }
        (expiresOn as? Date)?.let { expiration ->
            Calendar.getInstance().apply { time = expiration }
        }.let {
            UserPreferences(application).setLastKnownTokenExp(it)
        }
    }

    /**
     * The expiration is written before the account id, each through its own UserPreferences
     * instance.
     */
    private fun saveAuthenticationResult(result: IAuthenticationResult, application: Application) {
        result.account.id.let {
            saveTokenExpiration(result.expiresOn, application)
            UserPreferences(application).lastKnownAccountId = it
        }
    }
}
