package epic.mychart.android.library.utilities

import android.content.Context

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.component.util.getAuthenticationApi
import com.brivitra.patientengagement.core.session.SupportedFeature

import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.prelogin.WebServer

object SecondaryLoginUtils {

    /**
     * Returns whether secondary login without password is enabled.
     *
     * @return True if enabled, false otherwise
     */
    @JvmStatic
    fun isSecondaryLoginWithoutPasswordEnabled(): Boolean {
        return ProxyUser
            .isFeatureAvailable(EpicServicesAvailable2018.ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD)
    }

    /**
     * Returns whether the secondary login flow is enabled.
     *
     * @return True if enabled, false otherwise
     */
    @JvmStatic
    fun isSecondaryLoginEnabled(): Boolean {
        // MyChart Central availability suppresses the secondary login flow even when it is
        // otherwise available.
        return isSecondaryLoginAvailable() && !isMyChartCentralAvailable()
    }

    /**
     * Returns whether the secondary login flow is available.
     *
     * @return True if available, false otherwise
     */
    @JvmStatic
    fun isSecondaryLoginAvailable(): Boolean {
        // Self-submitted apps honor an explicit server opt-out before anything else, even when the
        // off switch would grant access.
        if (MyChartManager.isSelfSubmittedApp() && WebServer.currentServer?.isSecondaryLoginEnabled == false) {
            return false
        }

        // With the off switch feature present, the per-user security point decides and the server
        // flag is ignored.
        if (isSecondaryLoginOffSwitchOn()) {
            return MyChartPerson.hasSecurityPoint(
                "MyChartMobileSecondaryLogin", ProxyUser.getActivePatientContext()?.patient
            )
        }
        // An unknown server or unset flag counts as available.
        return WebServer.currentServer?.isSecondaryLoginEnabled ?: true
    }

    /**
     * Returns whether the off switch for secondary login is on.
     *
     * @return True if on, false otherwise
     */
    private fun isSecondaryLoginOffSwitchOn(): Boolean {
        return ProxyUser
            .isFeatureAvailable(EpicServicesAvailable2024.SECONDARY_LOGIN_OFF_SWITCH)
    }

    private fun isMyChartCentralAvailable(): Boolean {
        // Any missing link in the chain (no API, user context or organization) counts as
        // unavailable.
        return getApplicationApi()?.currentUserContext?.organization?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) == true
    }

    /**
     * Determines if passcode login is enabled.
     *
     * @return true if it is enabled, false otherwise
     */
    @JvmStatic
    fun isPasscodeLoginEnabled(): Boolean {
        // The checks run in order: availability first, then Central, then the per-user security
        // point; with no off switch, passcode login follows availability alone.
        if (!isSecondaryLoginAvailable()) {
            return false
        } else if (isMyChartCentralAvailable()) {
            return false
        } else if (isSecondaryLoginOffSwitchOn()) {
            return MyChartPerson.hasSecurityPoint(
                "MyChartMobilePasscodeLogin",
                ProxyUser.getActivePatientContext()?.patient
            )
        }
        return true
    }

    /**
     * Determines if passkey login is enabled.
     *
     * @return true if it is enabled, false otherwise (secondary login is not available or the authentication api
     * is not available or does not offer passkey login)
     */
    @JvmStatic
    fun isPasskeyLoginEnabled(): Boolean {
        if (!isSecondaryLoginAvailable()) {
            return false
        }

        // A missing authentication API disables passkey login; the Central and off-switch checks
        // do not apply here.
        return getAuthenticationApi()?.isPasskeyLoginAvailable ?: false
    }

    /**
     * Clears the default user onboarded state.
     */
    @JvmStatic
    fun clearUserSession(context: Context) {
        ThisDevice.removeOnboardedProperty(context)
    }

    /**
     * Clears the default user onboarded state.
     */
    @JvmStatic
    fun clearSecondaryLoginState(context: Context) {
        ThisDevice.clearOnboarding(context)
    }

    @JvmStatic
    fun clearAllLoginState(context: Context) {
        // Onboarding is cleared before the onboarded property; both always run.
        clearSecondaryLoginState(context)
        clearUserSession(context)
    }

    @JvmStatic
    fun clearOrganizationSession(context: Context, orgId: String) {
        ThisDevice.removeOrgCredentials(context, orgId)
    }

    @JvmStatic
    fun clearOrganizationSecondaryLogin(context: Context, orgId: String) {
        ThisDevice.removeOrgData(context, orgId)
    }

    @JvmStatic
    fun clearAllOrganizationLoginState(context: Context, orgId: String) {
        // Organization data is removed before its credentials; both always run for the same orgId.
        clearOrganizationSecondaryLogin(context, orgId)
        clearOrganizationSession(context, orgId)
    }

}
