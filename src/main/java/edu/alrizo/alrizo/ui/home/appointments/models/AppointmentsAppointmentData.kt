package edu.alrizo.alrizo.ui.home.appointments.models

import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Data for each row for upcoming appointments cell
 */
data class AppointmentsAppointmentData(
    var cellHeader: VarArgResourceString? = null,
    var whenType: HomeAppointmentsWhenType? = null,
    var whoType: HomeAppointmentsWhoType? = null,
    var whereType: HomeAppointmentsWhereType? = null,
    var actionData: ActionCellData? = null,
    var checkInData: ActionButtonCellData? = null
)
