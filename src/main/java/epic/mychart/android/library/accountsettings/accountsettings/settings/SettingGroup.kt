/*
 * Groups setting items under an optional title and header, and tracks whether any of its items is
 * currently available.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState

open class SettingGroup(
    val titleResId: Int?,
    val settings: List<SettingItem>,
    var headerText: List<MyChartTextSegment>? = null,
    val onHeaderClick: ((AccountSettingsState, AccountSettingsFragment) -> Unit)? = null
) {
    /**
     * This is computed from the items on first read and updated only by refresh. An empty settings
     * list gives false.
     */
    val visibleState by lazy { newAnyEnabledState() }

    open fun refresh(context: Context) {
        // Reading each item's lazy statusState evaluates isAvailable for any item whose state has
        // not been read yet.
        visibleState.value = hasEnabledSetting()
    }

    private companion object {
        fun SettingGroup.newAnyEnabledState() = mutableStateOf(hasEnabledSetting())
    }

    /**
     * Whether the given group has at least one enabled setting.
     */
    private fun hasEnabledSetting() = settings.any { it.statusState.value }
}
