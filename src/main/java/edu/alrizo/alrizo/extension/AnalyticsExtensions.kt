/*
 * Builds string maps for analytics events from an event, a type and a detail, optionally merged
 * with extra parameters. It also derives lower-cased type labels from an appointment's category.
 */
package edu.alrizo.alrizo.extension

import edu.alrizo.alrizo.data.model.Appointment
import java.util.Locale

fun getEventDetailMap(event: String, eventType: String, eventDetail: String): Map<String, String> =
    hashMapOf(
        "event" to event,
        "event_type" to eventType,
        "event_detail" to eventDetail
    )

fun getEventDetailMap(
    event: String,
    eventType: String,
    eventDetail: String,
    paramsMap: Map<String, String>
): Map<String, String> {
    val eventDetailMap = getEventDetailMap(event, eventType, eventDetail).toMutableMap()
    // Extra params are put last, so a paramsMap key of "event", "event_type" or "event_detail"
    // overwrites the base value.
    eventDetailMap.putAll(paramsMap)
    return eventDetailMap
}

/**
 * A null category falls back to Appointment.Category.UNKNOWN's id; lower-casing with Locale.US
 * keeps the label the same whatever the device locale.
 */
fun Appointment.analyticsType(): String =
    "${category?.id ?: Appointment.Category.UNKNOWN.id} appointment".lowercase(Locale.US)

/**
 * For example, a category id of "Lab" gives "lab appointment - individual appointment".
 */
fun Appointment.eventDetailType(): String =
    "${this.analyticsType()} - individual appointment".lowercase(Locale.US)
