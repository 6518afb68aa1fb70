/*
 * Adds a row for managing passkeys. It is shown only when the authentication API exists and
 * reports passkey login as available. Tapping it opens the passkey management deep link for the
 * current user and switches to that person's context. The URL carries no query; the user
 * identifier travels as a deep-link parameter instead.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.ProxyUser
import java.io.Serializable

class PasskeySetting(
    viewModel: AccountSettingsState,
    context: Context
) : SettingItemBase(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_passkey_management_heading),
    context.getString(R.string.wp_account_settings_passkey_management_description)
) {

    override fun isAvailable(context: Context): Boolean {
        // A null authentication API makes the comparison false, so the row is hidden rather than
        // failing.
        return authenticationApi?.isPasskeyLoginAvailable() == true
    }

    override fun performAction(fragment: AccountSettingsFragment) {

        val url = DeepLinkManager.buildDeepLinkUrl(
            "epichttp://",
            DeepLinkFeatureIdentifier.PASSKEY_MANAGEMENT,
            null
        )

        // With no current user, the identifier becomes an empty string, because the map's values
        // must be non-null Serializable.
        val params = mutableMapOf<DeepLinkParam, Serializable>(
            DeepLinkParam.WprId to (ProxyUser.getCurrentUserOrNull()?.identifier ?: "")
        )

        DeepLinkManager.executeUrlWithParamsAndOptions(
            fragment.requireContext(),
            url,
            params,
            mutableSetOf(DeepLinkOption.SwitchPersonContext)
        )
    }
}
