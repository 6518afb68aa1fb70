/*
 * Title and value resource strings for a pre-check-in description cell.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class CellPreCheckInDescription(
    val title: VarArgResourceString,
    val value: VarArgResourceString
)
