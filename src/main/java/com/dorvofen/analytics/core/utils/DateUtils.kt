/*
 * Formats the current moment as a UTC timestamp with milliseconds and a literal trailing Z, using
 * one SimpleDateFormat per instance.
 */
package com.dorvofen.analytics.core.utils

import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class DateUtils {

    private val formatter: SimpleDateFormat

    init {
        formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    }

    internal fun getFormattedCurrentTime(): String {
        val currentTime = System.currentTimeMillis()

        val timeZone = TimeZone.getTimeZone("UTC")
        val cal = GregorianCalendar(timeZone)
        cal.timeInMillis = currentTime
        // Set on each call, since the formatter was created in the device's default zone.
        formatter.timeZone = timeZone
        return formatter.format(cal.time)
    }


}
