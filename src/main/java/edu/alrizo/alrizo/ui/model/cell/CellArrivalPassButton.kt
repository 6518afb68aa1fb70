/*
 * Carries only the title shown by a button cell.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.VarArgResourceString

class CellArrivalPassButton(
        val title: VarArgResourceString
)
