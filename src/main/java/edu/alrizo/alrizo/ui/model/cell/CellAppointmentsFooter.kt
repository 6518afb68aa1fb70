/*
 * Models the appointments footer. Its title, description and icon are optional string resource
 * ids, and its type is required.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.StringRes

data class CellAppointmentsFooter(
    @StringRes val title: Int? = null,
    @StringRes val description: Int? = null,
    @StringRes val icon: Int? = null,
    val type: Type,
) {

    enum class Type {
        PAG
    }
}
