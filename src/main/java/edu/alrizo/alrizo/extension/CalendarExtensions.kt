/*
 * Compares two calendars by era, year and day of year, ignoring time of day; each calendar uses
 * its own time zone.
 */
package edu.alrizo.alrizo.extension

import java.util.Calendar

fun Calendar.isSameDay(calendarToCompare: Calendar) =
    get(Calendar.ERA) == calendarToCompare.get(Calendar.ERA) &&
            get(Calendar.YEAR) == calendarToCompare.get(Calendar.YEAR) &&
            get(Calendar.DAY_OF_YEAR) == calendarToCompare.get(Calendar.DAY_OF_YEAR)
