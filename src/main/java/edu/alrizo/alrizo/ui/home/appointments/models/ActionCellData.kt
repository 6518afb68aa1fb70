package edu.alrizo.alrizo.ui.home.appointments.models

import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Action cell custom for appointments
 */
data class ActionCellData(
    var appointment: Appointment? = null,
    var actionTitle: VarArgResourceString? = null,
    var action: AppointmentAction? = null
)
