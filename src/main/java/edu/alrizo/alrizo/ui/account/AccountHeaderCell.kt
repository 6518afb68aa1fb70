/*
 * Immutable header data; accounts defaults to null when absent, and every other field must be
 * supplied.
 */
package edu.alrizo.alrizo.ui.account

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class AccountHeaderCell(
    val initials: String,
    val fullName: String,
    val formattedId: VarArgResourceString,
    val accounts: VarArgResourceString? = null,
    val buttonLabel: VarArgResourceString,
    val hasProxies: Boolean
)
