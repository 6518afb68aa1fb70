/*
 * Pairs an optional label with an action for an edit row; built with no arguments, it has no label
 * and NO_ACTION.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.compose.runtime.internal.StabilityInferred

import edu.alrizo.alrizo.ui.model.VarArgResourceString

@StabilityInferred(parameters = 0)
data class CellViewEditItem(
    val label: VarArgResourceString? = null,
    val action: Action = Action.NO_ACTION
) {
    enum class Action {
        UPDATE_EMAIL,
        UPDATE_PASSWORD,
        UPDATE_USERNAME,
        NO_ACTION,
        UPDATE_MFA
    }
}
