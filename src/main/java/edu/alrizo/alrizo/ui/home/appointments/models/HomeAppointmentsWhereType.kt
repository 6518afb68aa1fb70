package edu.alrizo.alrizo.ui.home.appointments.models

/**
 * The appointment card's where zone: the location's text, its directions action and where it is;
 * a tap opens directions to lat, lon.
 */
data class HomeAppointmentsWhereType(
    var location: String? = null,
    var action: ActionCellData? = null,
    var lat: Double = 0.0,
    var lon: Double = 0.0,
)
