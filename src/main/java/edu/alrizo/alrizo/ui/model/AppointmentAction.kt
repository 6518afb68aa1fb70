/*
 * Pairs an appointment with an optional, untyped action value.
 */
package edu.alrizo.alrizo.ui.model

import edu.alrizo.alrizo.data.model.Appointment

data class AppointmentAction(val appointment: Appointment, val action: Any? = null)
