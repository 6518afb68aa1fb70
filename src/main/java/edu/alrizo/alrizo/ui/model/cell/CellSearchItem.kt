/*
 * Mutable search row model: resource-backed title, optional label and icon, and an action
 * defaulting to NONE.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class CellSearchItem(
        var title: VarArgResourceString,
        var label: VarArgResourceString? = null,
        var icon: Int? = null,
        var action: Action = Action.NONE) {

    enum class Action {
        LAUNCH_MAPS,
        NONE
    }
}
