/*
 * Implements the passcode secondary-login toggle, which can be enabled only when passcode login is
 * enabled. The login counts as active when the stored username matches the current user and both a
 * token for the current organization and a passcode are stored. Turning on with an active login
 * opens the capture workflow in Update mode. Turning off and confirming both open it in New mode.
 * Every launch hands the workflow's result to resultCallback.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.accountsettings.accountsettings.passcode.PasscodeCapturedWorkflowFragment
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.utilities.SecondaryLoginUtils
import epic.mychart.android.library.utilities.TextUtil
import epic.mychart.android.library.utilities.ThisDevice

class PasscodeSetting(
    viewModel: AccountSettingsState,
    context: Context
) : SecondaryLoginSetting(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_use_passcode_title),
    context.getString(R.string.wp_account_settings_use_passcode_description)
) {
    override fun canEnable(context: Context): Boolean {
        return SecondaryLoginUtils.isPasscodeLoginEnabled()
    }

    /**
     * A null fragment launches nothing.
     */
    private fun launchPasscodeSetup(fragment: AccountSettingsFragment?) {
        fragment?.let {
            val intent = PasscodeCapturedWorkflowFragment.createIntent(it.requireContext(), PasscodeCapturedWorkflowFragment.PasscodeSettingType.New)
            it.launchForResult(intent, resultCallback)
        }
    }

    private fun launchPasscodeUpdate(fragment: AccountSettingsFragment) {
        val intent = PasscodeCapturedWorkflowFragment.createIntent(fragment.requireContext(), PasscodeCapturedWorkflowFragment.PasscodeSettingType.Update)
        fragment.launchForResult(intent, resultCallback)
    }

    override fun onTurnOn(fragment: AccountSettingsFragment) {
        // Only an existing passcode login for this user leads to the Update workflow. Otherwise
        // turning on launches nothing from here.
        if (isLoginEnabled()) {
            launchPasscodeUpdate(fragment)
        }
    }

    override fun onTurnOff(fragment: AccountSettingsFragment) {
        // Turning off takes the same path as confirmation, so it launches the New setup workflow.
        onConfirmed(fragment)
    }

    override fun onConfirmed(fragment: AccountSettingsFragment) {
        launchPasscodeSetup(fragment)
    }

    /**
     * Reports set up without checking any stored state.
     */
    override fun isSetUp(): Boolean = true

    override val loginMethod: SecondaryLoginMethod
        get() = SecondaryLoginMethod.PASSCODE

    override fun isLoginEnabled(): Boolean {
            val username = ThisDevice.getUsername2()
            val tokenForCurrentOrg = ThisDevice.getTokenForCurrentOrg()
            val passcode = ThisDevice.getPasscode()

            // The username check ignores case, so a stored "ABC" matches a current user "abc". The
            // token and the passcode must both be non-empty as well.
            return TextUtil.equalsIgnoreCase(
                ProxyUser.getCurrentUserOrNull()?.username,
                username
            ) &&
                    !TextUtil.isEmpty(tokenForCurrentOrg) &&
                    !TextUtil.isEmpty(passcode)
        }
}
