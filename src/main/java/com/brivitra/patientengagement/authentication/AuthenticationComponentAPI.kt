package com.brivitra.patientengagement.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.brivitra.patientengagement.authentication.fragments.TwoFactorOnboardingFragment
import com.brivitra.patientengagement.authentication.fragments.TwoFactorVerifyInformationFragment
import com.brivitra.patientengagement.authentication.login.activities.TwoFactorWorkflowActivity
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils
import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.authHostingApi
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager
import com.brivitra.patientengagement.authentication.passkey.PasskeyUtilities
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenUtilities
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.core.utilities.DeviceUtil
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.google.gson.JsonObject
import com.brivitra.patientengagement.authentication.login.utilities.LoginStatus
import com.brivitra.patientengagement.authentication.login.utilities.LoginWebServiceAPI
import com.brivitra.patientengagement.authentication.models.GetRestrictedAccessTokenResponse
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.UserContext

/**
 * The authentication component, registered under the Authentication key: logging in to an
 * organization, its favorites, passkeys and biometrics, and the restricted access tokens that
 * show some features before login.
 */
class AuthenticationComponentAPI : IAuthenticationComponentAPI {

    /** The organizations the user keeps on the login screen, in their order there. */
    private var favoritedOrgList: List<IPEPhonebookEntry> = emptyList()

    override fun getFavoritedOrgs(): List<IPEPhonebookEntry> = favoritedOrgList

    fun setFavoritedOrgs(orgs: List<IPEPhonebookEntry>) {
        favoritedOrgList = orgs
    }

    /** The theme of the organization the login screen shows. */
    var preLoginTheme: IPETheme? = null

    override fun getCurrentPreLoginTheme(): IPETheme? = preLoginTheme

    override fun getCurrentRestrictedAccessOrganization(): IPEOrganization? = RestrictedAccessSession.getInstance().organization

    override fun getSamlToken(): String? = SamlSessionManager.getSamlToken()

    /**
     * Shows the login screen of the organization, with the website name to match when several
     * share the ID.
     */
    fun launchLoginWorkflow(context: Context, orgId: String?, websiteName: String? = null) {
        orgId ?: return
        LoginFragment.launchLoginWorkflow(context, LoginWorkflowData(orgId, websiteName, LoginWorkflowData.Workflow.Standard))
    }

    /** Shows the login screen of the organization the linked feature names. */
    override fun launchLoginWorkflow(context: Context, bedrockSource: String?) = launchLoginWorkflow(context, bedrockSource, null)

    /** Shows the sign-up screen of the organization the linked feature names. */
    override fun launchSignUpWorkflow(context: Context, bedrockSource: String) {
        LoginFragment.launchLoginWorkflow(context, LoginWorkflowData(bedrockSource, null, LoginWorkflowData.Workflow.SignUp))
    }

    /**
     * Loads the patients the current user has full access to and hands them to the hosting
     * application; [onComplete] learns whether that worked.
     */
    override fun getFullFeatureAccessInformation(context: Context, onComplete: Consumer<Boolean>?) {
        val userContext = applicationApi?.currentUserContext
        if (userContext == null) {
            onComplete?.accept(false)
            return
        }
        GeneratedLoginWebServiceAPI.getApi().getFullyFeaturedPatientAccesses(userContext)
            .setCompleteListener(OnWebServiceCompleteListener<GetPatientAccessesResponse> { patients ->
                authHostingApi?.onPatientsUpdated(patients, context)
                onComplete?.accept(true)
            })
            .setErrorListener { onComplete?.accept(false) }
            .run()
    }

    /** Whether the current session was logged in by the app itself, without the login screen. */
    override fun isCurrentSessionHeadlessAuth(): Boolean = LoginHelper.isCurrentSessionHeadless

    /** Org selection is left out of onboarding when the hosting application hides it. */
    override fun shouldSkipOnboardingOrgSelectionStep(context: Context): Boolean =
        authHostingApi?.shouldHideOrgSelection(context) == true

    /** Only users whose server offers two-factor opt-in may turn it on or off. */
    override fun supportsTwoFactorOptIn(userContext: UserContext?): Boolean =
        (userContext?.user as? MyChartUser)?.available2019Features?.contains(EpicServicesAvailable2019.TwoFactorOptIn) == true

    /** Loads the two-factor settings of the user outside of a two-factor workflow. */
    override fun loadTwoFactorInformation(
        userContext: UserContext,
        onComplete: OnWebServiceCompleteListener<IAuthenticationComponentAPI.ITwoFactorInformation>,
        onError: OnWebServiceErrorListener
    ) {
        AuthWebServiceFactory.getInstance()
            .getTwoFactorInfo(userContext, false, TwoFactorWorkflow.UNKNOWN)
            .setCompleteListener(OnWebServiceCompleteListener<TwoFactorInformation> { info -> onComplete.onWebServiceComplete(info) })
            .setErrorListener(onError)
            .run()
    }

    override fun getFragmentForTwoFactorOnboarding(
        userContext: UserContext,
        twoFactorInformation: IAuthenticationComponentAPI.ITwoFactorInformation?
    ): Fragment = TwoFactorOnboardingFragment.newInstance(
        userContext, getPostLoginWorkflow(twoFactorInformation), twoFactorInformation as? TwoFactorInformation
    )

    /** Opting in or out both begin by verifying the user's password and contact information. */
    override fun getFragmentForTwoFactorOptIn(
        userContext: UserContext,
        twoFactorInformation: IAuthenticationComponentAPI.ITwoFactorInformation?
    ): Fragment = TwoFactorVerifyInformationFragment.newInstance(
        userContext, twoFactorInformation as? TwoFactorInformation, getPostLoginWorkflow(twoFactorInformation)
    )

    override fun getIntentForTwoFactorEnrollment(
        context: Context,
        userContext: UserContext,
        twoFactorInformation: IAuthenticationComponentAPI.ITwoFactorInformation?
    ): Intent = TwoFactorWorkflowActivity.makeIntent(context, userContext, twoFactorInformation as? TwoFactorInformation, true)

    /**
     * The code screens read what the login gave: the methods as the user's delivery methods (values
     * that name none are left out), the masked phone number and email address, and whether the user
     * may skip two-factor authentication.
     */
    override fun getIntentForTwoFactorAuthentication(
        context: Context,
        userContext: UserContext,
        deliveryMethods: Array<String>,
        isOptional: Boolean,
        phoneNumber: String?,
        emailAddress: String?
    ): Intent {
        val methods = deliveryMethods.mapNotNull { method -> TwoFactorDeliveryMethod.entries.firstOrNull { it.value.toString() == method.trim() } }
        val gson = GsonUtil.getGson()
        val json = JsonObject().apply {
            add("UserDeliveryMethods", gson.toJsonTree(methods))
            addProperty("MaskedPhoneNumber", phoneNumber)
            addProperty("MaskedEmailAddress", emailAddress)
            addProperty("AllowBypassExemption", isOptional)
        }
        val information = gson.fromJson(json, TwoFactorInformation::class.java)
        return TwoFactorWorkflowActivity.makeIntent(context, userContext, information, false)
    }

    /** A user who has the code by text message or email turned on opts out; any other user opts in. */
    private fun getPostLoginWorkflow(twoFactorInformation: IAuthenticationComponentAPI.ITwoFactorInformation?): TwoFactorWorkflow =
        if (twoFactorInformation?.smsEmailAccountSettingsInfo?.UserEnabled == true) TwoFactorWorkflow.OPT_OUT else TwoFactorWorkflow.OPT_IN

    /** Shows the organization picked by an org-select deep link on the login screen. */
    override fun executeOrgSelectDeeplink(context: Context, orgId: String?) {
        orgId ?: return
        LoginFragment.launchLoginWorkflow(context, LoginWorkflowData(orgId, LoginWorkflowData.Workflow.OrgSelect))
    }

    override fun isPasskeyLoginAvailable(): Boolean = PasskeyUtilities.shouldOfferPasskey()

    override fun isBiometricAvailable(context: Context): Boolean = BiometricUtils.isBiometricAvailable(context)

    suspend fun createPasskey(activity: Activity, userContext: UserContext): IAuthenticationComponentAPI.PasskeyCreationResult =
        PasskeyUtilities.createPasskey(activity, userContext)

    override fun hasRestrictedAccessToken(type: IAuthenticationComponentAPI.RestrictedAccessTokenType, orgId: String?): Boolean =
        RestrictedAccessTokenUtilities.hasValidToken(type, orgId)

    override fun getRestrictedAccessToken(type: IAuthenticationComponentAPI.RestrictedAccessTokenType): IAuthenticationComponentAPI.IRestrictedAccessToken? =
        RestrictedAccessTokenUtilities.getToken(type)

    override fun removeRestrictedAccessTokenFromDevice(type: IAuthenticationComponentAPI.RestrictedAccessTokenType) {
        RestrictedAccessTokenUtilities.clearToken(type)
    }

    /** Asks the server for a token of that type for this device and saves it with the user's name and organization. */
    override fun createRestrictedAccessToken(
        context: Context,
        userContext: UserContext,
        tokenType: IAuthenticationComponentAPI.RestrictedAccessTokenType,
        username: String,
        listener: IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener
    ) {
        AuthWebServiceFactory.getInstance()
            .getRestrictedAccessToken(userContext, Build.MODEL, tokenType.value, applicationApi?.applicationId)
            .setCompleteListener(OnWebServiceCompleteListener<GetRestrictedAccessTokenResponse> { response ->
                try {
                    RestrictedAccessTokenUtilities.saveToken(context, tokenType, response.token, username, userContext.organization?.identifier)
                    listener.onSuccess()
                } catch (e: Exception) {
                    listener.onError(e.message)
                }
            })
            .setErrorListener { e -> listener.onError(e.message) }
            .run()
    }

    /** Forgets the saved token and, with a user to ask as, has the server revoke it too. */
    override fun removeRestrictedAccessTokenFromDeviceAndServer(
        tokenType: IAuthenticationComponentAPI.RestrictedAccessTokenType,
        userContext: UserContext?
    ) {
        val token = RestrictedAccessTokenUtilities.getToken(tokenType)
        RestrictedAccessTokenUtilities.clearToken(tokenType)
        val user = userContext?.user
        if (token == null || user == null) return
        AuthWebServiceFactory.getInstance()
            .removeRestrictedAccessTokens(userContext, DeviceUtil.getID(user), listOf(token.token), tokenType.value)
            .run()
    }

    /** Logs in with the saved token of that type and opens a restricted session for the organization. */
    override fun loginWithRestrictedAccessToken(
        context: Context,
        tokenType: IAuthenticationComponentAPI.RestrictedAccessTokenType,
        phonebookEntry: IPEPhonebookEntry?,
        theme: IPETheme?,
        listener: IAuthenticationComponentAPI.IRestrictedAccessTokenLoginListener
    ) {
        val token = RestrictedAccessTokenUtilities.getToken(tokenType)
        if (token == null || phonebookEntry == null) return listener.onError(null)
        val request = IAuthenticationComponentAPI.LoginRequest(
            phonebookEntry, token.username, token.token, IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN, true, false, null, false
        )
        LoginWebServiceAPI.performLogin(
            request,
            { response ->
                val patientContext = if (response.loginStatus == LoginStatus.Success) {
                    RestrictedAccessSession.setTheme(theme)
                    RestrictedAccessSession.startSession(response, phonebookEntry)
                } else null
                if (patientContext != null) listener.onLogin(patientContext, TokenType.MyChartLegacyTicket) else listener.onError(null)
            },
            { e -> listener.onError(e?.message) }
        ).run()
    }

    override fun hasCurrentRestrictedAccessSession(): Boolean = RestrictedAccessSession.patientContext != null
}
