/*
 * Holds the logout button label as a resource-backed string.
 */
package edu.alrizo.alrizo.ui.account

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class AccountLogoutCell(val buttonText: VarArgResourceString)
