package edu.alrizo.alrizo.ui.home.appointments.models

import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Data for the header of the upcoming cell
 */
data class AppointmentHeaderData(
    var upcomingHeader: VarArgResourceString? = null,
    var upcomingActionCell: ActionCellData? = null
)
