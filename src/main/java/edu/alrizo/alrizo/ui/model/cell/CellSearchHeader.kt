package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * A section title in the search screen's list, such as locations or popular searches.
 */
data class CellSearchHeader(
    var title: VarArgResourceString
)
