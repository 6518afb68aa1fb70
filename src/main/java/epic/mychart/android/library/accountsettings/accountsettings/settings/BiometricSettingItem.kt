/*
 * Drives a biometric sign-in switch in account settings. One confirmation dialog starts enrollment
 * through BiometricEnroller, and the other clears the user session and removes the current
 * server's saved biometric login. Whether the switch reads as on comes from isLoginEnabled, which
 * checks device-stored flags and the saved username against the current proxy user. canEnable
 * gates the control on preview mode, secondary login and hardware support. Enrollment runs between
 * startLoading and stopLoading on the shared AccountSettingsState.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.BiometricEnroller
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.customactivities.MyChartActivity
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.SecondaryLoginUtils
import epic.mychart.android.library.utilities.TextUtil
import epic.mychart.android.library.utilities.ThisDevice

/**
 * The title is resolved once from resources at construction, and no description is passed.
 */
internal class BiometricSettingItem(viewModel: AccountSettingsState, context: Context) : SecondaryLoginSetting(
    viewModel, context, context.getString(R.string.wp_account_settings_use_biometrics_title), null
) {

    override val loginMethod = SecondaryLoginMethod.BIOMETRIC

    override fun isSetUp() = false

    override fun onConfirmed(fragment: AccountSettingsFragment) {
        launchEnrollment(fragment)
    }

    override fun onTurnOff(fragment: AccountSettingsFragment) {
        // requireContext throws if the fragment is not attached, so this must run while the
        // fragment is attached. The dialog uses the current organization's theme.
        val alertFragment = AlertUtil.makeAlertFragment(fragment.requireContext(), ContextProvider.getThemeForCurrentOrganization(), fragment.requireContext().getString(R.string.wp_biometric_add_title), fragment.requireContext().getString(R.string.wp_biometric_add_message), true)
        // Accepting starts enrollment through onConfirmed. The negative button passes a null
        // listener, so declining only closes the dialog.
        alertFragment.addPositiveButton(fragment.requireContext().getString(R.string.wp_biometric_new_title)) { _, _ ->
            onConfirmed(fragment)
        }
        alertFragment.addNegativeButton(fragment.requireContext().getString(R.string.wp_biometric_add_messagenegbutton), null)
        // If the fragment has no activity, the dialog is not shown and nothing happens.
        fragment.activity?.supportFragmentManager?.let { alertFragment.show(it, null) }
    }

    /**
     * Confirming clears the onboarding mark and removes the saved biometric login, then
     * enabledState is re-read so the switch follows the stored device flags.
     */
    override fun onTurnOn(fragment: AccountSettingsFragment) {
        val alertFragment = AlertUtil.makeAlertFragment(fragment.requireContext(), ContextProvider.getThemeForCurrentOrganization(), fragment.requireContext().getString(R.string.wp_biometric_remove_title), fragment.requireContext().getString(R.string.wp_biometric_remove_message), true)
        alertFragment.addPositiveButton(fragment.requireContext().getString(R.string.wp_biometric_remove_messageposbutton)) { _, _ ->
            SecondaryLoginUtils.clearUserSession(fragment.requireContext())
            WebServer.currentServer?.removeBiometricLogin(fragment.requireContext())
            // The switch is not forced off. It is recomputed, so it turns off only if the stored
            // flags or username no longer match the current user.
            enabledState.value = isLoginEnabled()
        }
        alertFragment.addNegativeButton(fragment.requireContext().getString(R.string.wp_biometric_remove_messagenegbutton), null)
        fragment.activity?.supportFragmentManager?.let { alertFragment.show(it, null) }
    }

    /**
     * All three checks must pass. For example, a preview view model returns false even on a device
     * with biometrics available.
     */
    override fun canEnable(context: Context): Boolean = !viewModel.isPreview && SecondaryLoginUtils.isSecondaryLoginEnabled() && BiometricUtils.isBiometricAvailable(context)

    override fun isLoginEnabled(): Boolean {
        val username = ThisDevice.getUsername2()
        val biometricEnabled = ThisDevice.isBiometricEnabled()
        val fingerprintEnabled = ThisDevice.isFingerprintEnabled()
        val user = ProxyUser.getCurrentUserOrNull()
        // Enabled only when the saved username matches the current user ignoring case and both
        // device flags are set; no current user never matches a saved username.
        return TextUtil.equalsIgnoreCase(user?.username, username) && biometricEnabled && fingerprintEnabled
    }

    private fun launchEnrollment(fragment: AccountSettingsFragment) {
        // Each callback below ends with stopLoading, so the indicator started here is cleared on
        // every outcome.
        viewModel.startLoading()
        BiometricEnroller.enrollBiometric(
            fragment.requireContext(),
            {
                showError(fragment, R.string.wp_generic_badbiometricsecurityerror_report, R.string.wp_generic_badsecurityerrortitle)
                viewModel.stopLoading()
            },
            {
                // A null error falls back to the generic add-failed message, and otherwise the
                // activity shows the given error. Nothing is shown if the activity is not a
                // MyChartActivity.
                if (it == null) {
                    showError(fragment, R.string.wp_add_biometric_failed)
                } else {
                    (fragment.activity as? MyChartActivity)?.showError(it, true)
                }
                viewModel.stopLoading()
            },
            {
                // Device information is requested before loading stops, so the reload starts while
                // the indicator is still shown.
                viewModel.loadDeviceInformation(fragment.requireContext())
                viewModel.stopLoading()
            }
        )
    }

    /**
     * Shows an error message, with a title if one is given.
     */
    private fun showError(fragment: AccountSettingsFragment, message: Int, title: Int? = null) {
        (fragment.activity as? MyChartActivity)?.let { activity ->
            if (title == null) {
                activity.showMessageWithoutTitle(message)
            } else {
                activity.showAlert(message, title, false)
            }
        }
    }
}
