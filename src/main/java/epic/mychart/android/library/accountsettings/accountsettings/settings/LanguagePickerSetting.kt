/*
 * Adds a settings row that opens the language picker through a deep link. The row appears only
 * when LocaleHelper reports more than one allowed locale. It has a title but no description, so
 * null is passed as the last argument to the base class.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.utilities.LocaleHelper

class LanguagePickerSetting(
    viewModel: AccountSettingsState,
    context: Context
) : SettingItemBase(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_communication_language_picker_title),
    null
) {

    override fun isAvailable(context: Context): Boolean = LocaleHelper.hasMultipleAllowedLocales(context)

    override fun performAction(fragment: AccountSettingsFragment) {
        // The URL has no query parameters. requireContext() throws if the fragment is not attached
        // when the row is tapped.
        DeepLinkManager.executeUrl(
            fragment.requireContext(),
            DeepLinkManager.buildDeepLinkUrl(
                "epichttp://",
                DeepLinkFeatureIdentifier.LANGUAGE_PICKER,
                null
            )
        )
    }
}
