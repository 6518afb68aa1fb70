package com.brivitra.patientengagement.authentication.login.utilities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.enums.TermsStatus
import com.brivitra.patientengagement.authentication.login.activities.TwoFactorWorkflowActivity
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.models.PasskeyLoginRequest
import com.brivitra.patientengagement.authentication.login.models.TwoFactorAuthenticationStatus
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.passkey.PasskeyUtilities
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException

/**
 * Runs a login against an organization's server and the steps that follow a successful one
 * (two-factor, password change, terms, secondary login and push notification setup, the hosting
 * application's login tasks). Its progress is broadcast as login events
 * ([ACTION_LOGIN_EVENT]) that the login screen and the public authentication API listen for.
 */
object LoginHelper {

    /** The kind of a login event broadcast. */
    enum class LoginEventCode {
        LOGIN_STARTED,
        LOGIN_ERROR,
        LOGIN_SUCCESS
    }

    private const val ACTION_LOGIN_EVENT = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT"
    private const val EXTRA_EVENT_CODE = "IAuthenticationComponentAPI#EXTRA_LOGIN_EVENT_CODE"
    private const val EXTRA_RESULT_CODE = "IAuthenticationComponentAPI#EXTRA_LOGIN_RESULT_CODE"
    private const val EXTRA_DEEP_LINK = "IAuthenticationComponentAPI#EXTRA_LOGIN_DEEP_LINK"
    private const val EXTRA_ORG_ID = "IAuthenticationComponentAPI#EXTRA_LOGIN_ORG_ID"

    private const val ACTION_PASSWORD_CHANGE_COMPLETE = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PASSWORD_CHANGE_COMPLETE"
    private const val ACTION_TERMS_AND_CONDITIONS_COMPLETE = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE"
    private const val ACTION_SECONDARY_LOGIN_SETUP_COMPLETE = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_SECONDARY_LOGIN_SETUP_COMPLETE"
    private const val ACTION_PUSH_NOTIFICATION_SETUP_COMPLETE = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PUSH_NOTIFICATION_SETUP_COMPLETE"
    private const val ACTION_MY_CHART_REF_TASKS_COMPLETE = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE"
    private const val ACTION_BRANDING_SETTINGS_TASKS_COMPLETE = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_BRANDING_SETTINGS_TASKS_COMPLETE"

    // The receiver waiting for each mid-login workflow; each clears itself when it fires.
    internal var twoFactorAuthenticationBroadcastReceiver: BroadcastReceiver? = null
    internal var passwordChangeBroadcastReceiver: BroadcastReceiver? = null
    internal var termsAndConditionsBroadcastReceiver: BroadcastReceiver? = null
    internal var secondaryLoginSetupBroadcastReceiver: BroadcastReceiver? = null
    internal var pushNotificationSetupBroadcastReceiver: BroadcastReceiver? = null
    internal var mychartRefBroadcastReceiver: BroadcastReceiver? = null
    internal var brandingSettingsBroadcastReceiver: BroadcastReceiver? = null

    /** Whether the current session was logged in by the app itself (with a token), without the login screen. */
    @JvmStatic
    var isCurrentSessionHeadless: Boolean = false
        private set

    /** The deep link the hosting application asked to open once the login succeeds. */
    @JvmStatic
    var deepLinkForLaunch: IDeepLink? = null

    private val applicationComponentAPI: IApplicationComponentAPI?
        get() = ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)

    private val context: Context?
        get() = applicationComponentAPI?.application?.applicationContext

    //region Starting a login

    /**
     * Logs in with a username and password.
     * @param rememberUsername Whether the username is saved for the next login.
     * @param isWithCentral Whether the username is the user's MyChart Central (Epic ID) username.
     * @param passkeyState The passkey state of the user's MyChart Central login, if any.
     */
    @JvmStatic
    @JvmOverloads
    fun performUsernamePasswordLogin(
        org: OrganizationLogin?,
        username: String,
        password: String,
        rememberUsername: Boolean,
        isWithCentral: Boolean = false,
        passkeyState: MyChartCentralLoginInfo.PasskeyState? = null
    ) {
        org ?: return
        val phonebookEntry = org.phonebookEntry
        if (rememberUsername) {
            phonebookEntry.saveUsername(username)
        } else {
            phonebookEntry.deleteSavedUsername()
        }
        org.lastAttemptType = if (isWithCentral) OrganizationLogin.LoginAttemptType.WithCentralPassword else OrganizationLogin.LoginAttemptType.UsernamePassword
        val centralInfo = if (isWithCentral) MyChartCentralLoginInfo(username, passkeyState ?: MyChartCentralLoginInfo.PasskeyState.NONE) else null
        val loginRequest = IAuthenticationComponentAPI.LoginRequest(
            phonebookEntry,
            username,
            password,
            IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD,
            false,
            rememberUsername,
            deepLinkForLaunch,
            false,
            false,
            centralInfo
        )
        performLogin(loginRequest)
    }

    /**
     * Logs in with the device token saved for biometric or passcode login.
     * @param isBiometric Whether the token was unlocked by biometrics (otherwise by the passcode).
     */
    @JvmStatic
    fun performDeviceTokenLogin(org: OrganizationLogin?, username: String?, token: String?, isBiometric: Boolean) {
        org ?: return
        org.lastAttemptType = if (isBiometric) OrganizationLogin.LoginAttemptType.Biometric else OrganizationLogin.LoginAttemptType.Passcode
        performLogin(
            IAuthenticationComponentAPI.LoginRequest(
                org.phonebookEntry,
                username ?: "",
                token ?: "",
                IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN,
                false,
                true,
                deepLinkForLaunch,
                true,
                false,
                null
            )
        )
    }

    /**
     * Logs in with a token handed to the app: an authentication token for a username, or an OAuth
     * token.
     */
    @JvmStatic
    fun performTokenLogin(org: OrganizationLogin?, username: String?, token: String, isOAuthToken: Boolean) {
        org ?: return
        org.lastAttemptType = if (isOAuthToken) OrganizationLogin.LoginAttemptType.OAuthToken else OrganizationLogin.LoginAttemptType.Token
        performLogin(
            IAuthenticationComponentAPI.LoginRequest(
                org.phonebookEntry,
                username ?: "",
                token,
                if (isOAuthToken) IAuthenticationComponentAPI.LoginRequest.AuthType.OAUTH_TOKEN else IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN,
                true,
                false,
                deepLinkForLaunch,
                true,
                false,
                null
            )
        )
    }

    /**
     * Logs in with an access token issued by MyChart Central.
     */
    @JvmStatic
    fun performCentralAccessTokenLogin(org: OrganizationLogin?, token: String) {
        org ?: return
        org.lastAttemptType = OrganizationLogin.LoginAttemptType.OAuthToken
        performLogin(
            IAuthenticationComponentAPI.LoginRequest(
                org.phonebookEntry,
                "",
                token,
                IAuthenticationComponentAPI.LoginRequest.AuthType.CENTRAL_ACCESS_TOKEN,
                true,
                false,
                deepLinkForLaunch,
                true,
                false,
                null
            )
        )
    }

    /**
     * Asks the platform for a passkey of the organization's server.
     * @param onVerifying Called once a passkey was chosen, before it is sent to the server.
     * @param centralUsername The MyChart Central username the passkey belongs to, if any.
     * @return The outcome of the passkey prompt.
     */
    internal suspend fun tryPasskeyAuthentication(
        org: OrganizationLogin?,
        activity: Activity,
        onVerifying: () -> Unit,
        centralUsername: String?,
        isWithCentral: Boolean
    ): PasskeyUtilities.CredentialResult {
        val userName = (if (isWithCentral) centralUsername else null) ?: org?.phonebookEntry?.savedUsername ?: ""
        val phonebookEntry = org?.phonebookEntry ?: return PasskeyUtilities.CredentialResult.UnknownError
        val result = PasskeyUtilities.runPasskeyGetFlow(phonebookEntry, activity, null, userName)
        if (result is PasskeyUtilities.CredentialResult.Success) {
            onVerifying()
        }
        return result
    }

    /**
     * Logs in with a passkey the platform returned.
     */
    internal fun performPasskeyLogin(
        org: OrganizationLogin?,
        credential: PasskeyUtilities.CredentialResult.Success,
        centralUsername: String?,
        isWithCentral: Boolean
    ) {
        org ?: return
        org.lastAttemptType = if (isWithCentral) OrganizationLogin.LoginAttemptType.WithCentralPasskey else OrganizationLogin.LoginAttemptType.Passkey
        performLogin(
            PasskeyLoginRequest(
                org.phonebookEntry,
                credential.passkeyCredential,
                credential.sessionAffinityCookie,
                centralUsername,
                IAuthenticationComponentAPI.LoginRequest.AuthType.PASSKEY,
                false,
                link = deepLinkForLaunch,
                info = if (isWithCentral) MyChartCentralLoginInfo(centralUsername, MyChartCentralLoginInfo.PasskeyState.USED) else null
            )
        )
    }

    /**
     * Sends the login request and continues with its answer: a successful login (or one whose
     * password must be changed first) goes on to the steps after login, any other answer ends the
     * login with the matching result.
     */
    private fun performLogin(loginRequest: IAuthenticationComponentAPI.LoginRequest) {
        sendLoginEvent(LoginEventCode.LOGIN_STARTED, loginRequest, null)
        LoginWebServiceAPI.performLogin(
            loginRequest,
            { response ->
                when (response.loginStatus) {
                    LoginStatus.Success, LoginStatus.PasswordExpired -> completeFullLogin(response, loginRequest)
                    else -> handleError(LoginResultCode.getCodeForStatus(response.loginStatus), loginRequest)
                }
            },
            { exception -> handleError(getCodeForException(exception), loginRequest) }
        ).run()
    }

    private fun getCodeForException(exception: WebServiceFailedException?): LoginResultCode =
        if (exception?.type == WebServiceExceptionType.NoNetworkConnectionError) LoginResultCode.NETWORK_NOT_AVAILABLE
        else LoginResultCode.WEBSERVICE_ERROR

    //endregion

    //region After the server accepted the login

    /**
     * Runs the next step the login still needs and returns; each step that waits on another screen
     * or on the hosting application calls this again when it is done, until none is left and the
     * login succeeds.
     */
    @JvmStatic
    fun completeFullLogin(data: AuthenticateResponse, loginRequest: IAuthenticationComponentAPI.LoginRequest) {
        val context = context ?: return handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
        val hostingApi = IAuthenticationComponentHostingApplication.getInstance()
        val state = data.loginState

        // The hosting application takes over the session of the new user first, since every later
        // step runs as that user.
        if (!state.hasSessionBeenCleared) {
            state.hasSessionBeenCleared = true
            hostingApi?.onInitialLoginCompleted(context, data, loginRequest.phonebookEntry, data.loginData.pushNotificationDetails)
        }

        // The two-factor screens (TwoFactorWorkflowActivity) send a code to the destinations the
        // login gave and check it; the login goes on when they report the user verified.
        if (!state.twoFactorSuccessful && needsTwoFactor(data.loginData.twoFactorStatus)) {
            val authenticationApi = ComponentAPIProvider.get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
            val userContext = ContextProvider.get().getContext(ContextProvider.get().context?.organization, data.userData)
            if (authenticationApi == null || userContext == null) return handleError(LoginResultCode.TWO_FACTOR_FAILED, loginRequest)
            twoFactorAuthenticationBroadcastReceiver = LoginHelperGetTwoFactorAuthenticationBroadcastReceiverClosure(data, loginRequest)
                .also { BroadcastManager.registerLocalReceiver(context, it, TwoFactorWorkflowActivity.ACTION_TWO_FACTOR_COMPLETE) }
            startActivity(context, authenticationApi.getIntentForTwoFactorAuthentication(context, userContext,
                (data.loginData.twoFactorAllowedDestinations ?: "").split(",").toTypedArray(),
                authenticationApi.supportsTwoFactorOptIn(userContext), data.loginData.maskedPhone, data.loginData.maskedEmail))
            return
        }

        if (!state.passwordExpiredSuccessful && data.loginStatus == LoginStatus.PasswordExpired) {
            val intent = hostingApi?.getPasswordChangeExpireActivity(context)
            if (intent == null) {
                handleError(LoginResultCode.PASSWORD_EXPIRED, loginRequest)
            } else {
                passwordChangeBroadcastReceiver = LoginHelperGetPasswordChangeBroadcastReceiverClosure(data, loginRequest)
                    .also { BroadcastManager.registerLocalReceiver(context, it, ACTION_PASSWORD_CHANGE_COMPLETE) }
                startActivity(context, intent)
            }
            return
        }

        // The persons the user may see are loaded once the hosting application holds the session,
        // and handed to it before the steps that work on them.
        if (!state.isGetPatientAccessDone && hostingApi != null) {
            val userContext = ContextProvider.get().getContext(ContextProvider.get().context?.organization, data.userData)
            GeneratedLoginWebServiceAPI.getApi().getPatientAccesses(userContext, true, false)
                .setCompleteListener { patients ->
                    state.isGetPatientAccessDone = true
                    hostingApi.onPatientsLoaded(patients ?: emptyList())
                    completeFullLogin(data, loginRequest)
                }
                .setErrorListener { exception -> handleError(getCodeForException(exception), loginRequest) }
                .run()
            return
        }

        val onboardingApi = ComponentAPIProvider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
        if (!state.termsAndConditionsSuccessful && data.serverData.showTerms != TermsStatus.DoNotShow && onboardingApi != null) {
            termsAndConditionsBroadcastReceiver = LoginHelperGetTermsAndConditionsBroadcastReceiverClosure(data, loginRequest)
                .also { BroadcastManager.registerLocalReceiver(context, it, ACTION_TERMS_AND_CONDITIONS_COMPLETE) }
            startActivity(context, onboardingApi.getOrgTermsConditionsActivityIntent(context))
            return
        }

        val refApi = getMyChartRefApi()
        if (!state.secondaryLoginSetupSuccessful && onboardingApi != null && refApi != null &&
            hostingApi?.isSecondaryLoginFeatureAvailable == true && !refApi.hasUserViewedSecondaryLogin() &&
            refApi.getAvailableSecondaryLoginMethodsToSetUp(context).isNotEmpty()) {
            secondaryLoginSetupBroadcastReceiver = LoginHelperGetSecondaryLoginSetupBroadcastReceiverClosure(data, loginRequest)
                .also { BroadcastManager.registerLocalReceiver(context, it, ACTION_SECONDARY_LOGIN_SETUP_COMPLETE) }
            startActivity(context, onboardingApi.getSecondaryLoginSetupActivityIntent(context))
            return
        }

        if (!state.pushNotificationSetupSuccessful && onboardingApi != null && refApi != null &&
            refApi.supportsBrandedAppPushNotifications() && !refApi.hasUserViewedNotificationsOnboarding()) {
            pushNotificationSetupBroadcastReceiver = LoginHelperGetPushNotificationSetupBroadcastReceiverClosure(data, loginRequest)
                .also { BroadcastManager.registerLocalReceiver(context, it, ACTION_PUSH_NOTIFICATION_SETUP_COMPLETE) }
            startActivity(context, onboardingApi.getPushNotificationSetupActivityIntent(context))
            return
        }

        if (!state.isMyChartRefAsyncLoginDone && hostingApi != null) {
            mychartRefBroadcastReceiver = LoginHelperGetMyChartRefBroadcastReceiverClosure(data, loginRequest)
                .also { BroadcastManager.registerLocalReceiver(context, it, ACTION_MY_CHART_REF_TASKS_COMPLETE) }
            hostingApi.performAsyncLoginTasks(context)
            return
        }

        if (!state.isBrandingSettingsLoadedDone && hostingApi != null) {
            brandingSettingsBroadcastReceiver = LoginHelperGetBrandingSettingsBroadcastReceiverClosure(data, loginRequest)
                .also { BroadcastManager.registerLocalReceiver(context, it, ACTION_BRANDING_SETTINGS_TASKS_COMPLETE) }
            hostingApi.performLoadingBrandingTasks(context)
            return
        }

        if (!state.isCustomStringsLoadingDone && hostingApi != null) {
            hostingApi.loadCustomStrings {
                state.isCustomStringsLoadingDone = true
                completeFullLogin(data, loginRequest)
            }
            return
        }

        isCurrentSessionHeadless = loginRequest.isAutoLogin
        hostingApi?.handleLoginCompleted(context, true)
        sendLoginEvent(LoginEventCode.LOGIN_SUCCESS, loginRequest, null)
    }

    /**
     * The statuses with which the server asks for a code (or for enrollment) before the login
     * completes.
     */
    private fun needsTwoFactor(status: TwoFactorAuthenticationStatus?): Boolean = when (status) {
        TwoFactorAuthenticationStatus.CodeSent,
        TwoFactorAuthenticationStatus.NoDestinations,
        TwoFactorAuthenticationStatus.InvalidDestination,
        TwoFactorAuthenticationStatus.MustChooseDestination,
        TwoFactorAuthenticationStatus.EnrollmentRequired,
        TwoFactorAuthenticationStatus.ObtainTOTP,
        TwoFactorAuthenticationStatus.LaunchActivity -> true
        else -> false
    }

    private fun startActivity(context: Context, intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Ends the login with the given result.
     */
    @JvmStatic
    fun handleError(resultCode: LoginResultCode, loginRequest: IAuthenticationComponentAPI.LoginRequest) {
        context?.let { IAuthenticationComponentHostingApplication.getInstance()?.handleLoginCompleted(it, false) }
        sendLoginEvent(LoginEventCode.LOGIN_ERROR, loginRequest, resultCode)
    }

    private fun sendLoginEvent(eventCode: LoginEventCode, loginRequest: IAuthenticationComponentAPI.LoginRequest, resultCode: LoginResultCode?) {
        val context = context ?: return
        val intent = Intent(ACTION_LOGIN_EVENT)
        intent.putExtra(EXTRA_EVENT_CODE, eventCode)
        intent.putExtra(EXTRA_ORG_ID, loginRequest.phonebookEntry.orgId)
        resultCode?.let { intent.putExtra(EXTRA_RESULT_CODE, it.value) }
        if (eventCode == LoginEventCode.LOGIN_SUCCESS) {
            deepLinkForLaunch?.let { intent.putExtra(EXTRA_DEEP_LINK, it) }
            deepLinkForLaunch = null
        }
        BroadcastManager.sendLocalBroadcast(context, intent)
    }

    //endregion

    //region Reading login events

    /** The kind of the login event [intent] carries. */
    @JvmStatic
    fun getEventCode(intent: Intent): LoginEventCode? =
        intent.getSerializableExtraCompat(EXTRA_EVENT_CODE, LoginEventCode::class.java)

    /** The result a failed login event carries; [LoginResultCode.UNKNOWN] for other events. */
    @JvmStatic
    fun getResultCode(intent: Intent): LoginResultCode =
        LoginResultCode.fromInt(intent.getIntExtra(EXTRA_RESULT_CODE, LoginResultCode.UNKNOWN.value))

    /** The deep link a successful login event carries, if any. */
    @JvmStatic
    fun getDeepLink(intent: Intent): IDeepLink? =
        intent.getSerializableExtraCompat(EXTRA_DEEP_LINK, IDeepLink::class.java)

    /** The organization a login event is for. */
    @JvmStatic
    fun getOrgId(intent: Intent): String? = intent.getStringExtra(EXTRA_ORG_ID)

    //endregion

    //region Support options

    /**
     * Gives a support option without its own name or icon the standard ones of its kind.
     */
    @JvmStatic
    fun populateMissingInfo(context: Context, feature: LoginFeature): LoginFeature =
        when (feature.appUriType) {
            LoginFeature.AppUriType.FAQ -> populateMissingInfoForFAQ(context, feature)
            LoginFeature.AppUriType.Phone -> populateMissingInfoForPhone(context, feature)
            LoginFeature.AppUriType.Mail -> populateMissingInfoForMail(context, feature)
            else -> feature
        }

    @JvmStatic
    fun populateMissingInfoForFAQ(context: Context, feature: LoginFeature): LoginFeature =
        populate(context, feature, R.string.wp_login_support_faq, R.drawable.wp_login_support_faq_icon)

    @JvmStatic
    fun populateMissingInfoForPhone(context: Context, feature: LoginFeature): LoginFeature =
        populate(context, feature, R.string.wp_login_support_call, R.drawable.wp_icon_call)

    @JvmStatic
    fun populateMissingInfoForMail(context: Context, feature: LoginFeature): LoginFeature =
        populate(context, feature, R.string.wp_login_support_email, R.drawable.wp_login_support_email_icon)

    private fun populate(context: Context, feature: LoginFeature, nameId: Int, iconId: Int): LoginFeature {
        if (StringUtils.isNullOrWhiteSpace(feature.name)) {
            feature.name = context.getString(nameId)
        }
        if (feature.icon == null) {
            feature.icon = LocalImageDataSource(context, iconId)
        }
        return feature
    }

    //endregion
}
