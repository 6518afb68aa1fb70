/*
 * Holds the offered cancel reasons and the chosen one, or null if none is chosen.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.data.model.AppointmentCancelReason

data class CellAppointmentCancelReasons(
    val cancelReasons: List<AppointmentCancelReason>,
    val selectedReason: AppointmentCancelReason?
)
