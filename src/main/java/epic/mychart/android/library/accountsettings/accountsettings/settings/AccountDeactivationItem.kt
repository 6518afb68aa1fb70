package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.annotation.StringRes
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.session.SupportedFeature
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.BaseFeatureType

/**
 * [AccountDeactivationItem] is a settings item for navigating to the account deactivation page
 * within the Accounts feature area.
 *
 * @param viewModel The view model which keeps track of the account information.
 * @param context The context used to resolve strings.
 */
class AccountDeactivationItem(
        viewModel: AccountSettingsState,
        context: Context
): SettingItemBase(
        viewModel = viewModel,
        context = context,
        title = context.getString(titleRes),
        description = context.getString(descriptionRes)
) {
    /**
     * Checks whether the account deactivation row should be shown. Shows the row if the organization
     * has an enabled account deactivation feature.
     */
    override fun isAvailable(context: Context): Boolean {
        // The title and description are resolved once at construction, but availability is checked
        // against the feature flag on each call.
        return BaseFeatureType.ACCOUNT_DEACTIVATION.isFeatureEnabled()
    }

    /**
     * Navigates to the account deactivation page through a deep link.
     */
    override fun performAction(fragment: AccountSettingsFragment) {
        val context = fragment.requireContext()
        val deepLinkUri = DeepLinkManager.buildDeepLinkUrl(
            "epichttp://",
            DeepLinkFeatureIdentifier.ACCOUNT_DEACTIVATION,
            null
        )
        DeepLinkManager.executeUrl(context, deepLinkUri)
    }

    companion object {
        /**
         * This is read during construction, before the item exists, so it must not depend on
         * instance state. A null current server selects the deactivate text.
         */
        @get:StringRes
        val descriptionRes: Int
            get() = if (WebServer.currentServer
                            ?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) == true
            )
                R.string.wp_account_settings_mcc_delete_account_description
            else
                R.string.wp_account_settings_deactivate_account_description

        /**
         * Get the resource Id for the text to use for the account deactivation row in the settings fragment
         * based on whether the user is in an MCC or MyChart.
         */
        @get:StringRes
        val titleRes: Int
            get() = if (WebServer.currentServer
                            ?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) == true
            )
                    R.string.wp_account_settings_mcc_delete_account_title
            else
                R.string.wp_account_settings_deactivate_account_title

    }
}
