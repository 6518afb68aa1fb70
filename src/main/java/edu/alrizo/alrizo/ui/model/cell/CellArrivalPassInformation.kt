/*
 * Groups a header, type, date and time strings, plus an optional location, for one information
 * cell.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.VarArgResourceString

class CellArrivalPassInformation(
        val header: VarArgResourceString,
        val type: String,
        val date: String,
        val time: String,
        val location: String?
)
