package edu.alrizo.alrizo.extension

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/*
 * Where a date falls relative to today, in the device's time zone.
 */

private fun Date.toCalendar(): Calendar = Calendar.getInstance().also { it.time = this }

private fun today(daysFromToday: Int = 0): Calendar =
    Calendar.getInstance().also { it.add(Calendar.DAY_OF_YEAR, daysFromToday) }

private fun Calendar.isSameWeek(other: Calendar): Boolean =
    get(Calendar.YEAR) == other.get(Calendar.YEAR) && get(Calendar.WEEK_OF_YEAR) == other.get(Calendar.WEEK_OF_YEAR)

private fun Calendar.startOfDay(): Calendar = (clone() as Calendar).also {
    it.set(Calendar.HOUR_OF_DAY, 0)
    it.set(Calendar.MINUTE, 0)
    it.set(Calendar.SECOND, 0)
    it.set(Calendar.MILLISECOND, 0)
}

fun Date.isToday(): Boolean = toCalendar().isSameDay(today())

fun Date.isTomorrow(): Boolean = toCalendar().isSameDay(today(1))

fun Date.isYesterday(): Boolean = toCalendar().isSameDay(today(-1))

fun Date.isThisWeek(): Boolean = toCalendar().isSameWeek(today())

fun Date.isNextWeek(): Boolean = toCalendar().isSameWeek(today(7))

fun Date.isLastWeek(): Boolean = toCalendar().isSameWeek(today(-7))

/**
 * The date's day of the week, as Calendar numbers it (Calendar.SUNDAY to Calendar.SATURDAY).
 */
fun Date.dayOfWeek(): Int = toCalendar().get(Calendar.DAY_OF_WEEK)

/**
 * Calendar days from today to the date: 0 today, 1 tomorrow, negative for a past day.
 */
@JvmName("numOfDaysFromToday")
fun Date.numOfDaysDifference(): Int = numOfDaysDifference(this)

fun numOfDaysDifference(date: Date): Int {
    val difference = date.toCalendar().startOfDay().timeInMillis - today().startOfDay().timeInMillis
    // Rounded, so a day that is 23 or 25 hours long (a daylight-saving change) still counts as one.
    return Math.round(difference.toDouble() / TimeUnit.DAYS.toMillis(1)).toInt()
}

/**
 * The date as the device shows it: in its time zone and language, date and time of day.
 */
fun convertDateWithDeviceTimezone(date: Date): String =
    java.text.SimpleDateFormat("MMM d, yyyy h:mm a", java.util.Locale.getDefault())
        .apply { timeZone = java.util.TimeZone.getDefault() }
        .format(date)

/**
 * Pre-check-in opens this many days before a visit.
 */
private const val PRE_CHECK_IN_DAYS_BEFORE_VISIT = 7

/**
 * Calendar days from today until pre-check-in opens for a visit on this date.
 */
fun Date.numOfDaysPreCheckIn(): Int = numOfDaysDifference(this) - PRE_CHECK_IN_DAYS_BEFORE_VISIT
