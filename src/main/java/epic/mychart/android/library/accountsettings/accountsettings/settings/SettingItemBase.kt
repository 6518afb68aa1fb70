/*
 * Adds nothing to SettingItem. It passes the view model, context, title and description straight
 * through to its constructor.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState

abstract class SettingItemBase(viewModel: AccountSettingsState, context: Context, title: String, description: String?) : SettingItem(viewModel, context, title, description)
