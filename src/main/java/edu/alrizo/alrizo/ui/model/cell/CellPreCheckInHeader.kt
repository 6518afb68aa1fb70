/*
 * Pre-check-in header cell data: plain date and location strings, resource-string title.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class CellPreCheckInHeader(
    val date: String,
    val location: String,
    val title: VarArgResourceString
)
