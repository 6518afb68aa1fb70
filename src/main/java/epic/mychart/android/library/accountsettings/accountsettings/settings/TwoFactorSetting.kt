package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.general.ProxyUser

/**
 * An abstract setting item that manages two factor settings.
 * Specific implementations are expected to implement:
 *   - An account object controlling the two factor setting
 * This class manages the following behavior:
 *   - When to show two factor settings
 *   - When to allow the user to toggle a two factor setting
 *   - When to show a dialog advising that a two factor setting is required
 */
abstract class TwoFactorSetting(
    viewModel: AccountSettingsState,
    context: Context,
    title: String,
    description: String
) : StatefulSetting(viewModel, context, title, description) {

    /** The account setting object controlling this two factor setting */
    abstract val accountSetting: IAuthenticationComponentAPI.TwoFactorAccountSettingInfo

    /**
     * The toggle starts off until subclasses or refreshStatus read accountSetting.UserEnabled.
     */
    init {
        super.enabledState.value = false
        super.selfSubmittedState.value = false
    }

    /** Checks whether auth API supports two factor and if the setting is configured to be shown */
    private fun isTwoFactorOptInShown(twoFactorInformation: IAuthenticationComponentAPI.ITwoFactorInformation?): Boolean {
        if (twoFactorInformation == null)
            return false

        val authApi = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.Authentication,
            IAuthenticationComponentAPI::class.java
        )
        val proxyActiveIndex = ProxyUser.getUserContext()

        if (authApi?.supportsTwoFactorOptIn(proxyActiveIndex) == true)
            // ShowOption only counts when the auth API supports opt-in for the active proxy index;
            // a null auth API hides the setting.
            return accountSetting.ShowOption

        return false
    }

    override fun isAvailable(context: Context): Boolean {
        // A null twoFactorInfo, for example before it has loaded, makes the setting unavailable.
        return isTwoFactorOptInShown(viewModel.twoFactorInfo.value)
    }

    override fun isEnabled(context: Context): Boolean {
        return accountSetting.UserEnabled
    }

    /** Shows a dialog indicating the two factor setting is required when it cannot be toggled */
    fun showTwoFactorRequiredDialog(context: Context?): Boolean {
        if (context == null)
            return false

        // Returns false, showing nothing, when toggling is allowed, so callers can go on with the
        // toggle.
        if (accountSetting.AllowToggle)
            return false

        val dialog = AlertDialog.Builder(context)
        dialog.setTitle(R.string.wp_account_settings_two_factor_required_title)
        dialog.setMessage(R.string.wp_account_settings_two_factor_required_description)
        // The button has a null listener, so it only dismisses the dialog.
        dialog.setNeutralButton(R.string.wp_account_settings_two_factor_required_go_back, null)
        dialog.create().show()

        // True tells the caller the dialog was shown and the toggle should not be applied.
        return true
    }
}
