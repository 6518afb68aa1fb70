package com.brivitra.patientengagement.authentication

import android.app.Activity
import android.content.Context
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager
import com.brivitra.patientengagement.authentication.passkey.PasskeyUtilities
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenUtilities
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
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
    var currentPreLoginTheme: IPETheme? = null

    override fun getCurrentPreLoginTheme(): IPETheme? = currentPreLoginTheme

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

    /** Shows the organization picked by an org-select deep link on the login screen. */
    fun executeOrgSelectDeeplink(context: Context, orgId: String?) {
        orgId ?: return
        LoginFragment.launchLoginWorkflow(context, LoginWorkflowData(orgId, LoginWorkflowData.Workflow.OrgSelect))
    }

    fun isPasskeyLoginAvailable(): Boolean = PasskeyUtilities.shouldOfferPasskey()

    fun isBiometricAvailable(context: Context): Boolean = BiometricUtils.isBiometricAvailable(context)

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
