/*
 * Immutable header row model with resource-backed title and description.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class CellTodayHeader(
        val title: VarArgResourceString,
        val description: VarArgResourceString,
        val isToday: Boolean = false) {

    enum class Action { FAVORITES, NONE }

    /**
     * Derived on each call: true isToday gives FAVORITES, otherwise NONE.
     */
    fun getAction() = if (isToday) Action.FAVORITES else Action.NONE
}
