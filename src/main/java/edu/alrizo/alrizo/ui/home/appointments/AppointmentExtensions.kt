/*
 * Extension functions on Appointment that turn its dates, location and provider into display text
 * for the when, where and who zones of an appointment card. Most of them return an empty string or
 * null when the field they need is missing. Date parts are formatted in the device's default
 * locale. getWhenZoneSubtitle and getWhoZoneSubTitle2 show a status or a resource in place of a
 * date or provider line for e-visits, and the status choice depends on hasGenericProvider.
 */
package edu.alrizo.alrizo.ui.home.appointments

import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.ui.home.appointments.models.GenericProviderAppointmentOptions
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Locale

fun Appointment.getStartMonthDay(): String {
    // Returns "" when there are no dates or no start time; a start on March 5 formats as "March 5"
    // in an English locale.
    val startDateTime = dates?.startDateTime ?: return ""
    return SimpleDateFormat("MMMM d", Locale.getDefault()).format(startDateTime).orEmpty()
}

fun Appointment.getStartTime(): String {
    return dates?.formattedTime ?: ""
}

fun Appointment.getWhenZoneDay(): String {
    val startDateTime = dates?.startDateTime ?: return ""
    return SimpleDateFormat("dd", Locale.getDefault()).format(startDateTime).orEmpty()
}

fun Appointment.getWhenZoneShortMonth(): String {
    val startDateTime = dates?.startDateTime ?: return ""
    // Uppercased in the default locale, so a March start gives "MAR" in English.
    return SimpleDateFormat("MMM", Locale.getDefault()).format(startDateTime).orEmpty()
        .uppercase(Locale.getDefault())
}

fun Appointment.getWhenZoneSubtitle(): String {
    // Non-video e-visits show a status in place of a weekday: SUBMITTED or IN_REVIEW after
    // check-in, chosen by hasGenericProvider, and STARTED before it.
    if (isEvisit() && !isVideoAppointment) {
        return if (isCheckInCompleted()) {
            if (hasGenericProvider()) {
                GenericProviderAppointmentOptions.SUBMITTED.value
            } else {
                GenericProviderAppointmentOptions.IN_REVIEW.value
            }
        } else {
            GenericProviderAppointmentOptions.STARTED.value
        }
    }
    val startDateTime = dates?.startDateTime ?: return ""
    val format: Format = SimpleDateFormat("EEEE", Locale.getDefault())
    // Joins the weekday and the time with a bullet, for example "Tuesday • " followed by
    // formattedTime.
    return format.format(startDateTime.time) + " \u2022 " + dates?.formattedTime
}

fun Appointment.getWhenZoneTitle(): String {
    return type ?: ""
}

fun Appointment.getWhereZoneCopy(): String? {
    return location?.address?.formattedAddress
}

fun Appointment.getWhoZoneHeadline(): String? {
    return provider?.name?.formattedName
}

fun Appointment.getWhoZoneImageUrl(): String? {
    // An empty photo string counts as missing, so the result is null.
    return if (provider?.photo.isNullOrEmpty()) null else provider?.photo
}

fun Appointment.getWhoZoneSubTitle1(): String? {
    val name = location?.name
    val description = description
    // Location name and description are joined on two lines only when both are non-blank;
    // otherwise the location name is returned as it is, or "" when it is null.
    return if (!(name.isNullOrBlank() || description.isNullOrBlank())) {
        "${location?.name}\n${this.description}"
    } else location?.name ?: ""
}

fun Appointment.getWhoZoneSubTitle2(): Any? {
    // Returns Any? because the result is either a VarArgResourceString for TBD e-visits or a plain
    // "with …" string.
    if (isEvisit() && isTBD) {
        return VarArgResourceString(R.string.express_care_time_range)
    }
    // The check is on formattedName, the same field the text uses.
    return if (!provider?.name?.formattedName.isNullOrEmpty()) "with " + provider?.name?.formattedName else null
}

fun Appointment.hasGenericProvider(): Boolean {
    // formattedName is lowercased before the comparison, so matching ignores case, and a null name
    // gives false.
    return (provider?.name?.formattedName?.lowercase() == "exp 01"
            || provider?.name?.formattedName?.lowercase() == "mayo clinic")
}
