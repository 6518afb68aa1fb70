/*
 * Models the appointments header: optional formatted titles, plus a required choice of whether
 * upcoming or past appointments are selected.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class CellAppointmentsHeader(
    val title: VarArgResourceString? = null,
    val upcomingTitle: VarArgResourceString? = null,
    val pastTitle: VarArgResourceString? = null,
    val selectedType: AppointmentsType
) {

    enum class AppointmentsType {
        UPCOMING,
        PAST,
    }
}
