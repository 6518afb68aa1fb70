package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.compose.runtime.mutableStateOf

open class SettingGroup(
    val groupId: Int?,
    val settings: MutableList<out SettingItem>,
    var selected: MutableList<out SettingItem>? = null,
    val callback: ((SettingGroup, SettingItem) -> Unit)? = null
) {
    /**
     * Computed on first read from each setting's statusState; it does not update by itself when a
     * setting refreshes, so refresh must be called afterwards.
     */
    val anyEnabledState by lazy { newAnyEnabledState() }

    open fun refresh(context: Context) {
        // Only reflects settings whose statusState is already current, so refresh the items first.
        anyEnabledState.value = hasEnabledSetting()
    }

    private companion object {
        fun SettingGroup.newAnyEnabledState() = mutableStateOf(hasEnabledSetting())
    }

    /**
     * Whether the given group has at least one enabled setting.
     */
    private fun hasEnabledSetting() = settings.any { it.statusState.value }
}
