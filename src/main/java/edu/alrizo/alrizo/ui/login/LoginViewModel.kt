/*
 * Drives the login screen: on creation it records a login attempt, then either refreshes a token
 * silently and asks for a biometric check, or sends the UI an interactive sign-in prompt. The
 * silent path is used when a previous user exists and strong biometrics are available. A token
 * from either path goes to signIn, and processSignInResult turns its response into a result bundle
 * that finishes the screen or into an error dialog. Lasting state reaches the UI through LiveData,
 * while one-off requests such as exiting or prompting go through a channel exposed as a flow.
 * Cancelled dialogs and prompts fall back to the re-authentication layout or to exiting, depending
 * on canReAuthenticate.
 */
package edu.alrizo.alrizo.ui.login

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import androidx.biometric.BiometricManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalServiceException
import com.microsoft.identity.client.exception.MsalUiRequiredException
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.library.utility.Log
import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.analytics.AnalyticsManager
import edu.alrizo.alrizo.analytics.data.CustomMetric
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.response.IdentityResponse
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.extension.isInvalid
import edu.alrizo.alrizo.extension.launchCustomTabIntent
import edu.alrizo.alrizo.task.SignOffAsyncTask
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.utility.AppActivityResult
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.authentication.AuthState
import edu.alrizo.alrizo.utility.authentication.AuthenticationManager
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.authentication.LoggedInState
import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelper
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    application: Application,
    private val identityManager: IdentityManager,
    private val logoutHelper: LogoutHelper,
    val trackingManager: TrackingManager
) : BaseViewModel(application, identityManager.identity, identityManager.patient) {

    /**
     * Field-injected, so it is assigned only after the constructor and init block have run; it is
     * read only inside relogin's coroutine.
     */
    @Inject
    lateinit var authenticationManager: AuthenticationManager

    /**
     * Set only by processSignInResult for a valid response; onSignInCompleted uses null versus
     * non-null to choose between exiting (or re-auth) and finishing with a result.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal var _newIdentity: Identity? = null
    /**
     * Counts only failures where no response came back at all; onSignInFailed resets it to 0 when
     * it shows the reset-password dialog.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal var _loginFailureCount = 0
    /**
     * Token from a successful silent login, kept until the biometric check passes; promptedLogin
     * and silentLogin clear it first, and null makes onBiometricsCompleted fall back to an
     * interactive prompt.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal var biometricsToken: String? = null

    // Biometrics
    private val _biometricsState = MutableLiveData<BiometricsState>()
    val biometricsState: LiveData<BiometricsState>
        get() = _biometricsState
    private val _biometricsPromptInfo = MutableLiveData<BiometricsPrompt>()
    val biometricsPromptInfo: LiveData<BiometricsPrompt>
        get() = _biometricsPromptInfo

    // User
    private val hasExistingUser: Boolean = identityManager.existingUser != null
    /**
     * Fixed at construction and declared before the init block, because Kotlin runs initializers
     * in textual order and startBackgroundLoginProcess reads this value.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal val canReAuthenticate = hasExistingUser && canUseBiometrics()

    /**
     * Posted only by relogin, always with PRELOGIN, after auth state has been reset.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal var _loggedInStateChanged = MutableLiveData<SingleLiveEvent<LoggedInState>>()
    val loggedInStateChanged: LiveData<SingleLiveEvent<LoggedInState>>
        get() = _loggedInStateChanged

    // Events and UiState
    sealed class LoginUiEvent {
        data class ExitLogin(val shouldFinish: Boolean = true) : LoginUiEvent()
        data class PromptedLogin(val listener: AuthHelper.AuthenticationListener) : LoginUiEvent()
    }

    /**
     * A default Channel has no buffer, so sendEvent's coroutine suspends until the UI collects;
     * receiveAsFlow gives each event to a single collector.
     */
    private val eventChannel = Channel<LoginUiEvent>()
    val uiEvents = eventChannel.receiveAsFlow()

    /**
     * Wraps a LoginState; the subclass tells the UI which phase the screen is in.
     */
    sealed class LoginUiState(val state: LoginState) {
        data class Loading(val loadingState: LoginState) : LoginUiState(loadingState)
        data class SignInFailed(val failed: LoginState) : LoginUiState(failed)
        data class SigningIn(val signInState: LoginState) : LoginUiState(signInState)
        data class SigningOut(val successful: LoginState) : LoginUiState(successful)
    }

    /**
     * These presets are built once from the existing user at construction. For example,
     * reAuthState shows the login layout without progress, signInState shows progress only, and
     * biometricsSignInState shows both.
     */
    private val loadingState = LoginUiState.Loading(createLoginState(isSigningIn = false))

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal val signInState = LoginUiState.SigningIn(createLoginState(isSigningIn = true))

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal val reAuthState = LoginUiState.SigningIn(createLoginState(showLoginLayout = true))

    private val biometricsSignInState = LoginUiState.SigningIn(createLoginState(showLoginLayout = true, isSigningIn = true))

    /**
     * Starts in the loading state until the login flow posts something else.
     */
    private val _uiState = MutableLiveData<LoginUiState>(loadingState)
    val uiState: LiveData<LoginUiState>
        get() = _uiState

    /**
     * Starts the login flow as soon as the ViewModel is created, with no call needed from the UI.
     */
    init {
        AnalyticsManager.initialize(trackingManager)
        startBackgroundLoginProcess()
    }

    // Dialogs
    private val switchAccountsDialog = AppAlertDialog(showing = true)
        .setTitle(R.string.alert_dialog_sign_out_title)
        .setMessage(R.string.alert_dialog_sign_out_message)
        .setPositiveButton(R.string.alert_dialog_sign_out) {
            signOff()
        }
        .setNegativeButton(R.string.cancel)

    /**
     * OK opens the account-recovery web page; Cancel returns to re-auth or exits via
     * onCancelDialog.
     */
    private val troubleSigningInDialog = AppAlertDialog(showing = true)
        .setTitle(R.string.alert_dialog_account_recovery_title)
        .setMessage(R.string.alert_dialog_account_recovery_message)
        .setPositiveButton(R.string.ok) {
            launchCustomTabIntent(Urls.WebsiteUrl.get(Urls.WebsiteUrl.TROUBLE_SIGNING_IN))
        }
        .setNegativeButton(R.string.cancel) {
            onCancelDialog()
        }

    /**
     * Shown for an exception or for the first two failures without a response; OK continues
     * through onCancelDialog.
     */
    private val logonFailedDialog = AppAlertDialog(showing = true)
        .setTitle(R.string.alert_logon_failed_title)
        .setMessage(R.string.alert_logon_failed_message)
        .setPositiveButton(R.string.ok) {
            onCancelDialog()
        }

    /**
     * Shown for errorId "RESETPASSWORD"; unlike the reset dialog, Cancel has no handler, so the UI
     * state is left as it was.
     */
    private val newPasswordDialog = AppAlertDialog(showing = true)
        .setTitle(R.string.alert_dialog_account_new_password_title)
        .setMessage(R.string.alert_dialog_account_new_password_message)
        .setPositiveButton(R.string.ok) {
            launchCustomTabIntent(Urls.WebsiteUrl.get(Urls.WebsiteUrl.TROUBLE_SIGNING_IN))
        }
        .setNegativeButton(R.string.cancel)

    /**
     * Shown after the third failure in a row without a response, when the failure counter has gone
     * past 2.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal val _resetPasswordDialog = AppAlertDialog(showing = true)
        .setTitle(R.string.alert_dialog_account_reset_password_title)
        .setMessage(R.string.alert_dialog_account_new_password_message)
        .setPositiveButton(R.string.ok) {
            launchCustomTabIntent(Urls.WebsiteUrl.get(Urls.WebsiteUrl.TROUBLE_SIGNING_IN))
        }
        .setNegativeButton(R.string.cancel) {
            onCancelDialog()
        }

    /**
     * Shown for errorId "FailedLogInToEpicLibrary", after that error has been tracked.
     */
    private val authFailedDialog = AppAlertDialog(showing = true)
        .setTitle(R.string.were_sorry)
        .setMessage(R.string.fragment_native_my_chart_authentication_failed_dialog_message)
        .setPositiveButton(R.string.ok) {
            onCancelDialog()
        }

    /**
     * Checks the device on every call rather than caching, so the biometrics button reflects
     * current enrolment.
     */
    fun canUseBiometrics() = isBiometricAuthorizationAllowed(getApplication<Application>())

    fun postBiometricsCancelled() {
        _biometricsState.postValue(BiometricsState.BiometricsCancelled)
    }

    /**
     * Without an existing user, every argument is ignored and a default LoginState is returned. An
     * empty photo becomes null so the UI falls back to initials.
     */
    fun createLoginState(showLoginLayout: Boolean = false, isSigningIn: Boolean = false, prompt: BiometricsPrompt? = null): LoginState {
        identityManager.existingUser?.let { existingUser ->
            val avatar = if (existingUser.photo.isNullOrEmpty()) null else existingUser.photo
            return LoginState(
                initials = existingUser.initials,
                username = existingUser.username,
                displayName = existingUser.name,
                photo = avatar,
                showLoginLayout = showLoginLayout,
                showBiometricsButton = canUseBiometrics(),
                showProgressDialog = isSigningIn,
                biometricsPromptInfo = prompt
            )
        }

        return LoginState()
    }

    /**
     * Besides building the bundle, this stores the chosen patient in EpicLibrary and in
     * identityManager. The current patient is kept unless the identity is a patient user with at
     * least one account, in which case updatePatient picks it. A null patient is still written
     * under CURRENT_PATIENT.
     */
    fun buildResultBundle(identity: Identity): Bundle {
        val resultBundle = Bundle()
        resultBundle.putParcelable("CURRENT_IDENTITY", identity)

        var patient: Patient? = currentPatient.value
        if (identity.isPatientUser()) {
            if (!identity.accounts.isNullOrEmpty()) {
                patient = updatePatient(identity)
            }
        }

        if (patient != null) {
            EpicLibrary.setCurrentPatient(patient, getApplication<Application>())
        }

        resultBundle.putParcelable("CURRENT_PATIENT", patient)

        updateIdentityAndPatient(identity, patient)
        return resultBundle
    }

    /**
     * Uses postValue so it works from background callbacks; the value is applied later on the main
     * thread, and only the last of quick successive posts is seen.
     */
    fun postUiState(state: LoginUiState) {
        _uiState.postValue(state)
    }

    fun trackEpicE1Error() {
        trackEvent(
            screenName = getTrackingString(R.string.screen_name_login),
            eventDetail = getEventDetailMap(
                event = getTrackingString(R.string.event_login_error_dialog),
                eventType = getTrackingString(R.string.fragment_native_my_chart_authentication_failed_dialog_message),
                eventDetail = getTrackingString(R.string.event_detail_login_epic_e1_error)
            )
        )
    }

    fun trackLogonFailed() {
        trackEvent(
            screenName = getTrackingString(R.string.screen_name_login),
            eventDetail = getEventDetailMap(
                event = getTrackingString(R.string.event_login_error_dialog),
                eventType = getTrackingString(R.string.alert_logon_failed_message),
                eventDetail = getTrackingString(R.string.event_detail_login_error_dialog)
            )
        )
    }

    /**
     * Writes identity before patient so both come from the same sign-in.
     */
    fun updateIdentityAndPatient(identity: Identity, patient: Patient?) {
        synchronized(Object()) {
            identityManager.updateIdentity(identity)
            identityManager.updatePatient(patient)
        }
    }

    /**
     * True only when strong biometrics are enrolled and usable; a null context gives false.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun isBiometricAuthorizationAllowed(context: Context?): Boolean {
        // Check if biometrics can be used
        return context != null && BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
    }

    /**
     * Waits for the relogin closure to finish, then marks the user unauthenticated and sends the
     * UI back to pre-login.
     */
    private fun relogin() {
        GlobalScope.launch {
            async(block = LoginViewModelReloginIntentToLaunchClosure1x1(this@LoginViewModel)).await()

            //Send the UI back to the pre-login state
            authenticationManager.setAuthState(AuthState.UNAUTHENTICATED)
            _loggedInStateChanged.postValue(SingleLiveEvent(LoggedInState.PRELOGIN))
        }
    }

    /**
     * Shows the re-auth layout and asks the UI to show the biometric prompt; the outcome returns
     * through processBiometricsSuccess or processBiometricsFailure.
     */
    internal fun loginWithBiometrics() {
        postUiState(this.reAuthState)
        _biometricsPromptInfo.postValue(BiometricsPrompt.UseBiometrics())
    }

    /**
     * The message is prefixed to an MSAL-specific text. For example, logException() logs " Failed
     * with unknown exception" under the tag MFA.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun logException(exception: Exception? = null, message: String = " ") {
        val logMessage = message +
            when (exception) {
                is MsalClientException -> "Exception inside MSAL, more info inside MsalError.java: ${exception.localizedMessage}"
                is MsalServiceException -> "Exception when communicating with the STS, likely config issue: ${exception.localizedMessage}"
                is MsalUiRequiredException -> "Tokens expired or no session, retry with interactive: ${exception.localizedMessage}"
                null -> "Failed with unknown exception"
                else -> "Failed with exception ${exception.message}"
            }
        Log.d("MFA", logMessage)
    }

    /**
     * A stored token skips interactive login; an empty-string token is not null, so it still goes
     * to signIn.
     */
    internal fun onBiometricsCompleted() {
        when (val accessToken = biometricsToken) {
            null -> promptedLogin()
            else -> {
                postUiState(biometricsSignInState)
                signIn(accessToken)
            }
        }
    }

    /**
     * After a dialog closes, a returning biometric user sees the re-auth layout again; otherwise
     * the screen completes or exits.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun onCancelDialog() {
        when (canReAuthenticate) {
            true -> postUiState(reAuthState)
            false -> onSignInCompleted()
        }
    }

    /**
     * Every sign-off outcome, including failures, ends in relogin, so the screen is reset whether
     * or not the account was removed.
     */
    fun onSignInClicked() {
        // IN THE CASE OF AN EXCEPTION ON SIGN OFF JUST RESET AND RELOGIN
        AuthHelper.signOff(getApplication<Application>(), object : AuthHelper.SignOffListener {
            override fun accountRemovedFailure(e: Exception?) {
                relogin()
            }

            override fun failed(exception: Exception) {
                relogin()
            }

            override fun failedToGetAccounts() {
                relogin()
            }

            override fun successful() {
                relogin()
            }
        })
    }

    /**
     * With no new identity, a returning user gets the re-auth layout and anyone else exits. With
     * an identity, the activity finishes with RESULT_OK and the bundle from buildResultBundle.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun onSignInCompleted() {
        // Return to previous activity with login info
        when (val identity = _newIdentity) {
            null -> when (canReAuthenticate) {
                true -> postUiState(reAuthState)
                false -> sendEvent(LoginUiEvent.ExitLogin())
            }
            else -> {
                val resultIntent = Intent()
                resultIntent.putExtras(buildResultBundle(identity))
                finishWithResult(AppActivityResult(Activity.RESULT_OK, resultIntent))
            }
        }
    }

    /**
     * Known errorIds choose their own dialog, and an exception always gives the logon-failed
     * dialog. Otherwise a missing response raises the counter: three calls with no arguments show
     * logon-failed, logon-failed, then reset-password, with the counter back at 0. An invalid
     * response with an unknown errorId does not raise the counter and shows logon-failed while it
     * is 0 to 2.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun onSignInFailed(result: IdentityResponse? = null, exception: Exception? = null) {
        val dialog = when (result?.errorId) {
            "RESETPASSWORD" -> {
                newPasswordDialog
            }
            "FailedLogInToEpicLibrary" -> {
                trackEpicE1Error()
                authFailedDialog
            }
            else -> {
                exception?.let {
                    trackLogonFailed()
                    logonFailedDialog
                } ?: run {
                    if (result == null) _loginFailureCount++
                    when (_loginFailureCount) {
                        in 0..2 -> {
                            trackLogonFailed()
                            logonFailedDialog
                        }
                        else -> {
                            _loginFailureCount = 0
                            _resetPasswordDialog
                        }
                    }
                }
            }
        }

        showAppDialog(dialog)
    }

    /**
     * Asks for confirmation before signing off to switch accounts.
     */
    internal fun onSwitchAccountsClicked() {
        showAppDialog(switchAccountsDialog)
    }

    internal fun onTroubleSigningInClicked() {
        showAppDialog(troubleSigningInDialog)
    }

    /**
     * Reports cancellation to the UI and tracks the failure, using a generic validation-error
     * detail when the system gave no message.
     */
    internal fun processBiometricsFailure(errorCode: Int, error: CharSequence? = null) {
        postBiometricsCancelled()

        val eventDetail = if (error.isNullOrEmpty()) getTrackingString(R.string.event_detail_validation_error) else error.toString()
        trackEvent(
            screenName = getTrackingString(R.string.screen_name_login_with_biometrics),
            eventDetail = getEventDetailMap(
                event = getTrackingString(R.string.event_biometrics_validation_failure),
                eventType = getTrackingString(R.string.event_type_biometrics_validation_error),
                eventDetail = eventDetail
            )
        )
    }

    /**
     * A passed biometric check continues with the token saved by silentLogin.
     */
    internal fun processBiometricsSuccess() = onBiometricsCompleted()

    /**
     * A null response and an invalid response both go to onSignInFailed, but only the null case
     * advances the failure counter.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun processSignInResult(result: IdentityResponse?) {
        result?.let {
            when (it.isInvalid) {
                true -> onSignInFailed(it)
                false -> {
                    _newIdentity = it.identity
                    onSignInCompleted()
                }
            }
        } ?: run {
            onSignInFailed()
        }
    }

    /**
     * Clears any silent token and shows progress, then hands the UI a listener. Cancelling
     * completes the screen, MSAL exceptions sign off and relogin, other exceptions show a failure
     * dialog, and a null token is sent as an empty string.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun promptedLogin() {
        biometricsToken = null
        postUiState(signInState)

        val listener = object: AuthHelper.AuthenticationListener {

            override fun canceled() {
                onSignInCompleted()
            }

            override fun failed(exception: Exception) {
                logException(exception)
                if (exception is MsalException) {
                    onSignInClicked()
                } else onSignInFailed(exception = exception)
            }

            override fun successful(accessToken: String?) {
                signIn(accessToken ?: "")
            }
        }

        sendEvent(LoginUiEvent.PromptedLogin(listener))
    }

    /**
     * Launched so the caller does not suspend while the channel waits for the UI to collect.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun sendEvent(event: LoginUiEvent) = launch {
        eventChannel.send(event)
    }

    /**
     * Runs the sign-in closure with the token, then processes its response in the same coroutine,
     * so results are handled one at a time per call.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun signIn(accessToken: String) {
        launch {
            val result = async(block = LoginViewModelSignInSignInResultClosure1x1(this@LoginViewModel, accessToken))
            processSignInResult(result.await())
        }
    }

    /**
     * Signs off with the current session id and patient flag, notifies logoutHelper, then passes
     * the task's returned intent on to the UI.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun signOff() {
        GlobalScope.launch {
            val context = getApplication<Application>()
            val signOffAsyncTask = SignOffAsyncTask(
                context,
                currentIdentity.value?.sessionId,
                currentIdentity.value?.isPatientUser(),
                false
            )
            val intent = signOffAsyncTask.run()

            // After signing off, notify the logout helper.
            logoutHelper.onLogout()

            onNewIntent(AppIntent(intent))
        }
    }

    /**
     * Only a non-null silent token leads to the biometric check. No account, a changed account,
     * cancellation, or a failure with no account fall back to an interactive prompt, while a
     * failure with an account signs off and relogs in.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun silentLogin() {
        postUiState(signInState)
        biometricsToken = null

        AuthHelper.getAccessTokenSilently(getApplication<Application>(), object : AuthHelper.SilentAuthListener {

            override fun canceled() {
                promptedLogin()
            }

            override fun failed(exception: Exception?, account: IAccount?) {
                logException(exception)
                if (account == null) {
                    promptedLogin()
                } else {
                    onSignInClicked()
                }
            }

            override fun noAccountsFound() {
                promptedLogin()
            }

            override fun onChanged(oldAccount: IAccount?, newAccount: IAccount?) {
                promptedLogin()
            }

            override fun successful(accessToken: String?, account: IAccount?) {
                biometricsToken = accessToken ?: ""
                when (accessToken) {
                    null -> promptedLogin()
                    else -> loginWithBiometrics()
                }
            }
        })
    }

    /**
     * Records the attempt first, then chooses silent or interactive login from canReAuthenticate.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun startBackgroundLoginProcess() {
        trackingManager.reportAndTrackMetric(CustomMetric.PATIENT_LOGIN_ATTEMPT)

        when (canReAuthenticate) {
            true -> silentLogin()
            false -> promptedLogin()
        }
    }

    /**
     * Keeps the current patient when the current identity has no patientId or the same one as the
     * new identity; otherwise it uses the first account, so accounts must be non-empty. For
     * example, a current patientId of "A" and a new one of "B" selects the first account.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun updatePatient(identity: Identity): Patient {
        if (currentIdentity.value != null) {
            val patientId = currentIdentity.value?.patientId
            if ((patientId == null || patientId == identity.patientId) && currentPatient.value != null) {
                return currentPatient.value!!
            }
        }

        return identity.accounts!!.first()
    }
}
