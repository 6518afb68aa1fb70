/*
 * Renders one settings group as a column of entries, skipping hidden entries unless the screen is
 * in preview mode. The fragment's AccountSettingEntryView draws each visible entry. A one-dp light
 * gray divider goes before every shown entry except the first, so hidden entries never leave
 * doubled dividers.
 */
package epic.mychart.android.library.accountsettings.accountsettings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import epic.mychart.android.library.accountsettings.accountsettings.settings.SettingGroup

internal class AccountSettingsGroupContent(
    private val group: SettingGroup,
    private val state: AccountSettingsState,
    private val fragment: AccountSettingsFragment,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(0.dp)) {
            // This counts shown entries rather than the loop index, so no divider ever sits above
            // the first visible entry. For example, with settings hidden, shown, shown, the count
            // goes 0, 0, 1, giving one divider.
            var shownCount = 0
            for (setting in group.settings) {
                // Preview mode shows every setting whatever its status.
                if (state.isPreview || setting.statusState.value) {
                    // Divider line between visible settings
                    if (shownCount > 0) {
                        Spacer(
                            Modifier.height(1.dp).background(Color.LightGray).fillMaxWidth()
                        )
                    }
                    // Disabled settings get a translucent gray background before padding, so
                    // the tint covers the padded area.
                    val modifier = Modifier.then(
                        if (setting.isDisabled) Modifier.background(Color.Gray.copy(alpha = 0.2f)) else Modifier
                    )
                    // Entries keep 12dp side padding and 8dp top and bottom padding inside any
                    // disabled tint.
                    fragment.AccountSettingEntryView(
                        modifier.padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 8.dp),
                        setting,
                    )
                    shownCount++
                }
            }
        }
    }
}
