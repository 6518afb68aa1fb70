/*
 * Converts the new data-model classes into their old model counterparts, plus one conversion the
 * other way, from the daily category to the new Category. Each converter creates a fresh old
 * object and copies fields across. Nested values are converted by calling the matching converter
 * in this file, and a null nested value stays null. Appointment, Provider and Address reach
 * AppointmentDates, AppointmentLocation, Name and IdNameStringString this way.
 */
package edu.alrizo.alrizo.data.model

import edu.alrizo.library.model.patient.AppointmentDates as OldAppointmentDates
import edu.alrizo.library.model.patient.AppointmentLocation as OldAppointmentLocation
import edu.alrizo.library.model.patient.Appointment as OldAppointment
import edu.alrizo.library.model.patient.Name as OldName
import edu.alrizo.library.model.patient.Provider as OldProvider
import edu.alrizo.library.model.Category as OldCategory
import edu.alrizo.alrizo.model.daily.Category as DailyCategory
import edu.alrizo.alrizo.model.daily.Preference as OldPreference
import edu.alrizo.alrizo.model.patient.IdNameStringString as OldIdNameStringString
import edu.alrizo.alrizo.model.Address as OldAddress

/**
 * Adapter methods between the new model classes and the old model classes.
 */

fun DailyCategory.toNewCategory() = Category(
    id = this.id,
    type = this.type,
    name = this.name,
)

/**
 * The old type has two similarly named fields for country. The plain country text goes to
 * countryCode, while the coded countryCode object goes to countryCde. County and state use the
 * same Cde pattern for their code objects.
 */
fun Address.toOldAddress() = OldAddress().also {
    it.street = this.street
    it.city = this.city
    it.postalCode = this.postalCode
    it.state = this.state
    it.countryCode = this.country
    it.countryCde = this.countryCode?.toOldIdNameStringString()
    it.county = this.county
    it.countyCde = this.countyCode?.toOldIdNameStringString()
    it.stateCde = this.stateCode?.toOldIdNameStringString()
    it.streetAddress = this.streetAddress
}

fun Appointment.toOldAppointment() = OldAppointment().also {
    it.id = this.id
    it.dates = this.dates?.toOldAppointmentDates()
    it.location = this.location?.toOldAppointmentLocation()
    it.description = this.description
    it.type = this.type
    // Only the category name is carried over, so the id and type of the category are dropped in
    // the old appointment.
    it.category = this.category?.name
    it.provider = this.provider?.toOldProvider()
}

fun AppointmentDates.toOldAppointmentDates() = OldAppointmentDates().also {
    it.formattedDate = this.formattedDate
    it.formattedTime = this.formattedTime
    it.formattedShortDate = this.formattedShortDate
    it.startDateTime = this.startDateTime
    it.utcStartDateTime = this.utcStartDateTime
}

fun AppointmentLocation.toOldAppointmentLocation() = OldAppointmentLocation().also {
    it.campus = this.campus
    it.latitude = this.latitude
    it.longitude = this.longitude
    it.name = this.name
}

/**
 * The old category takes non-null constructor arguments, so a missing id, name or type becomes an
 * empty string.
 */
fun Category.toOldCategory() = OldCategory(id ?: "", name ?: "", type ?: "")

fun IdNameStringString.toOldIdNameStringString() = OldIdNameStringString().also {
    it.id = this.id
    it.name = this.name
}

fun Name.toOldName() = OldName().also {
    it.alphaName = this.alphaName
    it.firstName = this.firstName
    it.formattedName = this.formattedName
    it.fullName = this.fullName
    it.lastName = this.lastName
    it.middleName = this.middleName
    it.suffix = this.suffix
    it.title = this.title
    it.initials = this.initials
}

fun Preference.toOldPreference() = OldPreference().also {
    // Only the id of the preference type is kept, stored as typeId.
    it.typeId = this.type.id
    it.value = this.value
}

fun Provider.toOldProvider() = OldProvider().also {
    it.name = this.name?.toOldName()
    it.photo = this.photo
    it.id = this.id
}
