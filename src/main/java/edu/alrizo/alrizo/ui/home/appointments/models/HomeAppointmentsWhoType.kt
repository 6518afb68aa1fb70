package edu.alrizo.alrizo.ui.home.appointments.models

/**
 * The appointment card's who zone: the provider's headline, two lines under it and their photo.
 */
data class HomeAppointmentsWhoType(
    var headline: String? = null,
    var subTitle1: String? = null,
    var subTitle2: String? = null,
    var imageURL: String? = null,
)
