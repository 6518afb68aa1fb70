package edu.alrizo.alrizo.ui.home.appointments.models

/**
 * The appointment card's who zone: the provider's headline, two lines under it (the second a
 * string resource or plain text) and their photo.
 */
data class HomeAppointmentsWhoType(
    var headline: String? = null,
    var subTitle1: String? = null,
    var subTitle2: Any? = null,
    var imageURL: String? = null,
)
