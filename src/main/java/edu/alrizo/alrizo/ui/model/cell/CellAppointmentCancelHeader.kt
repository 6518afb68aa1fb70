/*
 * Holds header text for cancelling plus an optional phone number.
 */
package edu.alrizo.alrizo.ui.model.cell

class CellAppointmentCancelHeader(
    val headerText: String,
    val phoneNumber: String?
)
