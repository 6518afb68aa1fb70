package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import epic.mychart.android.library.R
import java.io.Serializable
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.ProxyUser

/**
 * Defines the UI and behavior for the Authenticator (TOTP) item in the Account Settings page.
 *
 * @param viewModel View model for the settings list
 * @param context Android context
 */

class TotpSettingsItem(
    viewModel: AccountSettingsState,
    context: Context
) : TwoFactorSetting(
    viewModel = viewModel,
    context = context,
    title = context.getString(R.string.wp_account_settings_two_factor_authenticator_title),
    description = context.getString(R.string.wp_account_settings_two_factor_authenticator_description)
){

    /**
     * With no two-factor info loaded, the item is reported as not enabled, not configured and not
     * selected.
     */
    override val accountSetting: IAuthenticationComponentAPI.TwoFactorAccountSettingInfo get() {
        return viewModel.twoFactorInfo.value?.totpAccountSettingsInfo ?: IAuthenticationComponentAPI.TwoFactorAccountSettingInfo(
            false,
            false,
            false
        )
    }

    /**
     * Applies the setting for the item.
     * @param fragment Used to access resources and launch activities.
     * @param enabled Indicates if the setting is enabled or not.
     */
    override fun applySetting(fragment: AccountSettingsFragment, enabled: Boolean) {
        // When the dialog is shown the change is blocked and the enabled value is ignored. Neither
        // branch uses enabled, so turning on and turning off take the same path.
        val isBlocked = showTwoFactorRequiredDialog(fragment.context);
        if (isBlocked) {
            return
        } else {
            // Open the authenticator opt-in through a deep link for the active person
            val deepLinkUrl = DeepLinkManager.buildDeepLinkUrl(
                "epichttp://",
                DeepLinkFeatureIdentifier.TWO_FACTOR_OPT_IN_TOTP,
                params = null)
            // SwitchPersonContext together with WprId opens the opt-in for the active person
            // rather than the logged-in user. If there is no active person, an empty identifier is
            // passed.
            DeepLinkManager.executeUrlWithParamsAndOptions(fragment.requireContext(),
                deepLinkUrl,
                params = mutableMapOf<DeepLinkParam, Serializable>(DeepLinkParam.WprId to (ProxyUser.getActivePerson()?.identifier ?: "")),
                options = mutableSetOf(DeepLinkOption.SwitchPersonContext)
            )
        }
    }
}
