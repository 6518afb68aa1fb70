/*
 * Holds the display data for a connected account cell, with each field defaulted, plus an Action
 * enum naming two image operations.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class CellViewEditConnectedAccount(
    val name: String? = null,
    val email: String? = null,
    val formattedId: String? = null,
    val initials: String? = null,
    val photoId: String? = null,
    val photoVersion: Int = 0,
    val showUserName: Boolean = true
) {
    enum class Action {
        ADD_IMAGE,
        EDIT_IMAGE
    }
}
