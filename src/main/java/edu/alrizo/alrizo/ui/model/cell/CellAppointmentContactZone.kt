/*
 * Pairs a header string resource id with the AppointmentNumber that is shown.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.StringRes
import edu.alrizo.alrizo.data.model.AppointmentNumber

class CellAppointmentContactZone(
    @StringRes val headerTextId: Int,
    val appointmentNumber: AppointmentNumber
)
