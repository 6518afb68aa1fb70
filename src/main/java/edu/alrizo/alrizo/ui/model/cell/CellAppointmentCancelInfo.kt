/*
 * Holds an appointment's date text and an optional type text.
 */
package edu.alrizo.alrizo.ui.model.cell

class CellAppointmentCancelInfo(
    val appointmentDate: String,
    val appointmentType: String?
)
