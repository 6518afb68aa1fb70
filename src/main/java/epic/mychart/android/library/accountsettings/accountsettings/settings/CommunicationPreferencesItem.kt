package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.general.DeepLinkManager

/**
 * [CommunicationPreferencesItem] is a settings item for navigating to the communication
 * preferences page.
 */
class CommunicationPreferencesItem(
        viewModel: AccountSettingsState,
        context: Context
) : SettingItemBase(
        viewModel = viewModel,
        context = context,
        title = context.getString(R.string.wp_account_settings_communication_preferences_title),
        description = context.getString(R.string.wp_account_settings_communication_preferences_description)
) {
    /**
     * Checks whether the Communication Preferences row should be shown. Shows the row if the organization
     * supports gathering communication preferences.
     */
    override fun isAvailable(context: Context): Boolean {
        // Availability is read from AccountSettingsManager on each call rather than cached, so the
        // row follows any change in the organization's communication-preferences support.
        return AccountSettingsManager.hasCommunicationPreferences()
    }

    /**
     * Navigates to the MO Communication Preferences web view.
     */
    override fun performAction(fragment: AccountSettingsFragment) {
        val context = fragment.requireContext()
        // No query parameters are passed; the deep link only names the feature, and
        // DeepLinkManager resolves it to the web view.
        val deepLinkUri = DeepLinkManager.buildDeepLinkUrl(
                "epichttp://",
                DeepLinkFeatureIdentifier.COMMUNICATION_PREFERENCES,
                null
        )
        DeepLinkManager.executeUrl(context, deepLinkUri)
    }
}
