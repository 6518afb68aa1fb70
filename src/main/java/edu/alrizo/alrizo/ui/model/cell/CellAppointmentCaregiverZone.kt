/*
 * Holds one mutable flag for the caregiver zone, which starts as disabled.
 */
package edu.alrizo.alrizo.ui.model.cell

class CellAppointmentCaregiverZone(var isDisabled: Boolean = true)
