/*
 * Holds the button label for a reset-settings cell as a VarArgResourceString.
 */
package edu.alrizo.alrizo.ui.account.secondary

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class AccountSecondaryResetSettingsCell(val buttonText: VarArgResourceString)
