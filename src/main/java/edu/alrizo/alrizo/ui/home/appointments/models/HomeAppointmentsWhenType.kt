package edu.alrizo.alrizo.ui.home.appointments.models

/**
 * The appointment card's when zone: the date block (short month, day) beside a title and subtitle.
 */
data class HomeAppointmentsWhenType(
    var shortMonth: String? = null,
    var day: String? = null,
    var title: String? = null,
    var subTitle: String? = null,
)
