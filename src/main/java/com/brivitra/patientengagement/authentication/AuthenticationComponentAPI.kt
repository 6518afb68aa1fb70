package com.brivitra.patientengagement.authentication

import android.app.Activity
import android.content.Context
import androidx.core.util.Consumer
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
    var favoritedOrgs: List<IPEPhonebookEntry> = emptyList()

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

    /** Shows the organization picked by an org-select deep link on the login screen. */
    override fun executeOrgSelectDeeplink(context: Context, orgId: String?) {
        orgId ?: return
        LoginFragment.launchLoginWorkflow(context, LoginWorkflowData(orgId, LoginWorkflowData.Workflow.OrgSelect))
    }

    override fun isPasskeyLoginAvailable(): Boolean = PasskeyUtilities.shouldOfferPasskey()

    override fun isBiometricAvailable(context: Context): Boolean = BiometricUtils.isBiometricAvailable(context)

    suspend fun createPasskey(activity: Activity, userContext: UserContext): IAuthenticationComponentAPI.PasskeyCreationResult =
        PasskeyUtilities.createPasskey(activity, userContext)

    fun hasRestrictedAccessToken(type: IAuthenticationComponentAPI.RestrictedAccessTokenType, orgId: String?): Boolean =
        RestrictedAccessTokenUtilities.hasValidToken(type, orgId)

    fun getRestrictedAccessToken(type: IAuthenticationComponentAPI.RestrictedAccessTokenType): IAuthenticationComponentAPI.IRestrictedAccessToken? =
        RestrictedAccessTokenUtilities.getToken(type)

    fun removeRestrictedAccessTokenFromDevice(type: IAuthenticationComponentAPI.RestrictedAccessTokenType) {
        RestrictedAccessTokenUtilities.clearToken(type)
    }
}
