/*
 * Pre-check-in detail cell: a resource-string label beside a plain string value.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class CellPreCheckInDetail(
    val label: VarArgResourceString,
    val value: String
)
