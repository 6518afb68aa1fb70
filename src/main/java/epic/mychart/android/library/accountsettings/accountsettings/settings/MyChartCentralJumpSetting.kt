/*
 * Adds a settings row that jumps to the central account workflow. The row is shown only when the
 * view model's link status says the account is linked. Tapping it fires a deep link for a result,
 * with a query that names account settings as the starting workflow.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.general.DeepLinkManager

class MyChartCentralJumpSetting(
    viewModel: AccountSettingsState,
    context: Context
) : SettingItemBase(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_mychart_central_jump_button_title),
    context.getString(R.string.wp_account_settings_mychart_central_jump_button_description)
) {
    override fun isAvailable(context: Context): Boolean {
        // A null status value, such as before the link status has loaded, counts as not linked, so
        // the row stays hidden.
        return viewModel.centralLinkStatus.value?.isLinkedToMyChartCentral ?: false
    }

    override fun performAction(fragment: AccountSettingsFragment) {
        val query = HashMap<String, String>()
        // The workflow query value is the account-settings feature string, so the target can tell
        // which feature started the jump.
        query["workflow"] = DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS.featureString
        val uri = DeepLinkManager.createDeepLink(
            "epichttp://",
            DeepLinkFeatureIdentifier.JUMP_TO_MYCHART_CENTRAL,
            query
        )
        DeepLinkManager.executeDeepLinkForResult(
            fragment.requireContext(),
            uri,
            null,
            null
        )
    }
}
