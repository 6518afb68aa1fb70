package edu.alrizo.alrizo.ui.home.appointments.models

import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Action button cell for an appointment
 */
data class ActionButtonCellData(
    var appointment: Appointment? = null,
    var actionTitle: VarArgResourceString? = null,
    var buttonTitle: VarArgResourceString? = null,
    var action: AppointmentAction? = null,
    var isComplete: Boolean = false,

    // optional nested cell shown below this one
    var addendumCell: ActionButtonCellData? = null
)
