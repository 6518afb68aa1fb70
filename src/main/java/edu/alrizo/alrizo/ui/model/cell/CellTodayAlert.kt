/*
 * Immutable alert row: resource-backed texts, an icon id and an optional URL.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class CellTodayAlert(
        val title: VarArgResourceString,
        val description: VarArgResourceString,
        val iconId: Int,
        val url: String?
) {
}
