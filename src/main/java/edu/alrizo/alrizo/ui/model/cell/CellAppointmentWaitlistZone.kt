package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.data.model.AppointmentWaitlist

/**
 * The appointment screen's waitlist zone: the appointment's waitlist entry, shown and tapped as a
 * whole.
 */
data class CellAppointmentWaitlistZone(val waitlist: AppointmentWaitlist)
