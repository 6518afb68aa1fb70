package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import android.content.DialogInterface
import androidx.activity.result.ActivityResult
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils
import com.brivitra.patientengagement.core.utilities.AlertUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.SecondaryLoginUtils
import epic.mychart.android.library.utilities.TextUtil
import epic.mychart.android.library.utilities.ThisDevice

/**
 *  An abstract setting item that manages secondary login in some form or fashion.
 *   - Turn the setting off
 *   - Show "in use" dialog if in-use
 *   - Turn the setting on
 * Specific implementations are expected to implement:
 *   - How to determine if the setting is in use
 *   - What to do to turn the setting on and off
 *   - What is needed to be included in the "in use" dialog
 */
abstract class SecondaryLoginSetting(
    viewModel: AccountSettingsState,
    context: Context,
    title: String,
    description: String?
) : StatefulSetting(viewModel, context, title, description) {

    /** An authentication method for secondary authentication (e.g. passcode or biometric) */
    abstract val loginMethod: SecondaryLoginMethod

    /** True if the setting is set to be used; otherwise false */
    abstract fun isLoginEnabled(): Boolean

    /** True if the setting can be enabled; otherwise false */
    abstract fun canEnable(context: Context): Boolean

    /** True if the setting is already set up; otherwise false */
    abstract fun isSetUp(): Boolean

    /** Primary action to be taken when determining if the setting was successfully enabled. */
    val resultCallback: (ActivityResult) -> Unit = { _ ->
        enabledState.value = isLoginEnabled()
        viewModel.loadDeviceInformation(context)
    }

    /**
     * These assignments replace the lazy defaults from StatefulSetting; isSetUp decides which
     * toggle state is shown.
     */
    init {
        // Enabled if the login is enabled
        enabledState.value = isLoginEnabled()

        // Set when the login is not already set up
        selfSubmittedState.value = !isSetUp()
    }

    /** Indicates whether the setting is available */
    override fun isAvailable(context: Context): Boolean {
        // Not available if Secondary Login without Password is not supported
        if (!SecondaryLoginUtils.isSecondaryLoginWithoutPasswordEnabled()) return false

        // Checked only after the secondary-login feature check passes.
        return canEnable(context)
    }

    /** Indicates whether the state of the setting is set to on */
    override fun isEnabled(context: Context): Boolean = isLoginEnabled()

    /** Turn on or off the setting depending on the desired state defined by [enableSetting] */
    override fun applySetting(fragment: AccountSettingsFragment, enableSetting: Boolean) {
        // Is in use if a user is not the Device Owner or another user has a COVID restricted access token
        val hasCovidToken = hasCovidRestrictedToken()
        // An in-use check here blocks both turning on and turning off.
        val isCurrentlyInUse = this.isUserMismatch() || hasCovidToken

        // If not currently in use
        if (!isCurrentlyInUse)
            // The branch labels are swapped: enableSetting true calls onTurnOff; subclasses rely
            // on this mapping.
            when {
                // Turn the setting off
                enableSetting -> onTurnOff(fragment)

                // Turn the setting on
                else -> onTurnOn(fragment)
            }
        else
            // show the "in use" dialog
            showInUseDialog(fragment, hasCovidToken)
    }

    /** Action taken when turning on the setting */
    abstract fun onTurnOn(fragment: AccountSettingsFragment)

    /** Action taken when turning off the setting */
    abstract fun onTurnOff(fragment: AccountSettingsFragment)

    /** Action taken when new settings are confirmed */
    abstract fun onConfirmed(fragment: AccountSettingsFragment)

    /** Shows a dialog that notifies the user the setting is already in use and takes action */
    private fun showInUseDialog(fragment: AccountSettingsFragment, hasCovidToken: Boolean) {
        // Body text for the dialog
        val bodyText = when {
            // Biometrics is available on the device
            BiometricUtils.isBiometricAvailable(fragment.requireContext()) ->
                if (hasCovidToken)
                    // With a null current server, the brand name argument formats as the text
                    // "null".
                    fragment.requireContext().getString(
                        R.string.wp_secondarylogin_inuse_message_and_covid_rat,
                        fragment.requireContext().getString(R.string.wp_core_biometrics_label),
                        WebServer.currentServer?.myChartBrandName
                    )
                else
                    fragment.requireContext().getString(
                        R.string.wp_secondarylogin_inuse_message,
                        WebServer.currentServer?.myChartBrandName
                    )

            // Non-Biometrics
            hasCovidToken ->
                fragment.requireContext().getString(
                    R.string.wp_passcode_login_inuse_message_and_covid_rat,
                    WebServer.currentServer?.myChartBrandName
                )

            else ->
                fragment.requireContext().getString(
                    R.string.wp_passcode_login_inuse_message,
                    WebServer.currentServer?.myChartBrandName
                )
        }

        // Positive button text for the dialog
        val positiveText = when (loginMethod) {
            SecondaryLoginMethod.PASSCODE -> fragment.requireContext().getString(
                R.string.wp_secondarylogin_inuse_setnew_passcode
            )

            SecondaryLoginMethod.BIOMETRIC -> fragment.requireContext().getString(
                R.string.wp_secondarylogin_inuse_setnew_biometric
            )
        }

        // On positive button clicks dialog will:
        //  - clear secondary authentication
        //  - clear any covid restricted token
        //  - continue to the onConfirmed action for the setting
        val dialogClickCallback = DialogInterface.OnClickListener { _, _ ->
            // First clear secondary authentication
            clearSecondaryLogin(fragment.requireContext())
            // The token is removed only when it belonged to a different user, as found by
            // hasCovidRestrictedToken.
            if (hasCovidToken)
                removeRestrictedToken()
            // Runs after the state is cleared, so onConfirmed always starts from a blank secondary
            // login.
            onConfirmed(fragment)
        }

        // Generate the "in use" dialog
        val dialog = AlertUtil.makeAlertFragment(
            fragment.requireContext(),
            ContextProvider.getThemeForCurrentOrganization(),
            fragment.requireContext().getString(R.string.wp_secondarylogin_inuse_title),
            bodyText,
            true
        )

        // Add the positive button
        dialog.addPositiveButton(positiveText, dialogClickCallback)

        // Add cancel button
        // Uses null in the click listener to not perform an action on click.
        dialog.addNegativeButton(
            fragment.requireContext().getString(R.string.wp_secondarylogin_inuse_cancel),
            null
        )

        // Display the dialog
        fragment.activity?.supportFragmentManager?.let {
            // If the fragment is detached there is no fragment manager, so the dialog is not shown
            // at all.
            dialog.show(it, null)
        }
    }

    /** Clears all secondary login settings */
    private fun clearSecondaryLogin(context: Context) {
        // Clears every secondary login method, not only this setting's loginMethod.
        SecondaryLoginUtils.clearAllLoginState(context)
        viewModel.loadDeviceInformation(context)
    }

    /** Checks whether there is a COVID Restricted Access Token on the device for a different user */
    private fun hasCovidRestrictedToken(): Boolean {
        val authAPI = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.Authentication,
            IAuthenticationComponentAPI::class.java
        )
        val currentServer = WebServer.currentServer

        // Return false if there is no AuthAPI or Current Server
        if (authAPI == null || currentServer == null) return false

        // If there is a token
        val type = IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus
        // The token is looked up for the current server's org, but read back by type only.
        if (authAPI.hasRestrictedAccessToken(type, currentServer.orgId)) {
            // Get the username of the restricted access token
            val username = authAPI.getRestrictedAccessToken(type)?.username

            // Check if this is the same user
            val userMismatch =
                !TextUtil.equalsIgnoreCase(ProxyUser.getCurrentUserOrNull()?.username, username)

            // A token whose username matches the active user, ignoring case, does not count as in
            // use.
            if (userMismatch) {
                return true
            }
        }

        return false
    }

    /** Checks to see if the current user in Welcome is different from the device owner */
    private fun isUserMismatch(): Boolean {
        // An empty username2 means no device owner is recorded, so there can be no mismatch.
        if (!TextUtil.isEmpty(ThisDevice.getUsername2())) {
            // Return true (aka user mismatch) since username2 != active username
            if (!TextUtil.equalsIgnoreCase(ProxyUser.getCurrentUserOrNull()?.username, ThisDevice.getUsername2())) {
                return true
            }
        }

        // Return false if username2 is empty OR if username2 == active username
        return false
    }

    /** Removes the restricted access token from the device */
    private fun removeRestrictedToken() {
        // Does nothing when the authentication component is not present.
        ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.Authentication,
            IAuthenticationComponentAPI::class.java
        )?.removeRestrictedAccessTokenFromDevice(
            IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus
        )
    }
}
