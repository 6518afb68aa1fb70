/*
 * Privacy switch cell texts and link, with the switch's starting state defaulting to off.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class CellPrivacySwitch(
    val title: VarArgResourceString,
    val description: VarArgResourceString,
    val label: VarArgResourceString,
    val initial: Boolean = false,
    val privacyUrl: String
)
