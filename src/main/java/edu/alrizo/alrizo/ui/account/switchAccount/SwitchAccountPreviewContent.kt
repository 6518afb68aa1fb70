/*
 * Supplies preview content for the account switcher by passing four sample accounts and an empty
 * click callback to ProxyScreenComposable, so taps in the preview do nothing. Each entry's text is
 * given as a string resource id with its arguments through VarArgResourceString, not as plain
 * text. The icon comes from IconManager.getResourceIdWithPlaceholder. lambda1 caches this object
 * for the Surface wrapper.
 */
package edu.alrizo.alrizo.ui.account.switchAccount

import androidx.compose.runtime.Composable
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager

// Preview content with sample accounts.
internal object SwitchAccountPreviewContent : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only the first entry has true as its first argument and the CHECK icon, while the other
        // three use false and the PLACEHOLDER icon, so the preview shows one entry set apart from
        // the rest. The second entry passes null as its last argument, which shows how an entry
        // without that extra text is laid out. The patient name resource gets two arguments for
        // each entry, a name and a second piece such as ", 16" or ", 55".
        ProxyScreenComposable(
            listOf(
                SwitchAccountMenuOption(
                    true,
                    "123456",
                    VarArgResourceString(R.string.proxy_switch_patient_name, "Patient Name", ""),
                    IconManager.getResourceIdWithPlaceholder(IconId.CHECK),
                    VarArgResourceString(R.string.simple_string, "PN"),
                    VarArgResourceString(R.string.proxy_switch_account_mcn, "11-123-000"),
                    VarArgResourceString(R.string.replace, "My account"),
                ),
                SwitchAccountMenuOption(
                    false,
                    "7890ABC",
                    VarArgResourceString(R.string.proxy_switch_patient_name, "Patient 2x Name", ", 16"),
                    IconManager.getResourceIdWithPlaceholder(IconId.PLACEHOLDER),
                    VarArgResourceString(R.string.simple_string, "PN"),
                    VarArgResourceString(R.string.proxy_switch_account_mcn, "11-123-000"),
                    null,
                ),
                SwitchAccountMenuOption(
                    false,
                    "7890ABC",
                    VarArgResourceString(R.string.proxy_switch_patient_name, "Patient 3 Name", ", 55"),
                    IconManager.getResourceIdWithPlaceholder(IconId.PLACEHOLDER),
                    VarArgResourceString(R.string.simple_string, "PN"),
                    VarArgResourceString(R.string.proxy_switch_account_mcn, "11-123-000"),
                    VarArgResourceString(R.string.replace, "My account"),
                ),
                SwitchAccountMenuOption(
                    false,
                    "7890ABC",
                    VarArgResourceString(R.string.proxy_switch_patient_name, "Patient 4 Name", ", 16"),
                    IconManager.getResourceIdWithPlaceholder(IconId.PLACEHOLDER),
                    VarArgResourceString(R.string.simple_string, "PN"),
                    VarArgResourceString(R.string.proxy_switch_account_mcn, "11-123-000"),
                    VarArgResourceString(R.string.replace, "My account"),
                ),
            ),
            {},
        )
    }
}
