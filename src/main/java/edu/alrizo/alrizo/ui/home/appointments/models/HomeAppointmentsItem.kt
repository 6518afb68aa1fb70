package edu.alrizo.alrizo.ui.home.appointments.models

/**
 * Appointments item data model
 */
data class HomeAppointmentsItem(
    var isProxy: Boolean = false,
    var appointmentHeader: AppointmentHeaderData? = null,
    var inProgressAppointment: AppointmentsAppointmentData? = null,
    var nextAppointment: AppointmentsAppointmentData? = null
)
