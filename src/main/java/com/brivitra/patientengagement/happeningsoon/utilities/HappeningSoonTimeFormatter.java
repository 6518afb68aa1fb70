/*
 * Builds localized labels for an event's start time or time span, choosing the form by
 * TimePrecision: exact clock time, a start rounded to the hour, a period of the day, or a relative
 * day. Both public formatters share the minute and hour helpers and formatStartTime. The device's
 * 12- or 24-hour setting, read through DateFormat.is24HourFormat, selects the string variant. Span
 * labels use plural resources, so the count chooses the grammatical form.
 */
package com.brivitra.patientengagement.happeningsoon.utilities;

import android.content.Context;
import android.text.format.DateFormat;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.models.DayPeriod;
import com.brivitra.patientengagement.happeningsoon.models.TimePrecision;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HappeningSoonTimeFormatter {

    /**
     * precision must be non-null, because switching on a null enum throws NullPointerException.
     */
    public static String formatTimeLabel(Date start, TimePrecision precision, Context context) {
        String message;

        switch (precision) {
            case EXACT:
                String exactTime = DateUtil.getDateString(start, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                message = context.getString(R.string.wp_happening_soon_time_exact, exactTime);
                break;
            case NEARBY:
                // The start is rounded to the nearest hour first, so 9:40 is labeled as around 10.
                String nearbyTime = formatStartTime(start, context);
                if (DateFormat.is24HourFormat(context)) {
                    message = context.getString(R.string.wp_happening_soon_time_nearby_24hr, nearbyTime);
                } else {
                    message = context.getString(R.string.wp_happening_soon_time_nearby_12hr, nearbyTime);
                }
                break;
            case TIME_OF_DAY:
                DayPeriod timeOfDay = DayPeriod.fromDate(start);
                message = DayPeriod.getDisplayName(timeOfDay, context);
                break;
            case DAY_ONLY:
                message = formatRelativeDay(start, context);
                break;
            // All four enum values are handled above, so no non-null precision reaches this.
            default:
                message = "";
                break;
        }

        return message;
    }

    /**
     * The duration is computed once for all cases; an end before the start gives a negative count.
     * DAY_ONLY has no case here and falls to the default, giving an empty string.
     */
    public static String formatTimeSpan(Date start, Date end, TimePrecision precision, Context context) {
        int durationInMinutes = minutesBetween(start, end);
        int durationInHours;
        String message;

        switch (precision) {
            case EXACT:
                String exactStart = DateUtil.getDateString(start, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                String exactEnd = DateUtil.getDateString(end, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                message = context.getString(R.string.wp_happening_soon_timespan_exact, exactStart, exactEnd);
                break;
            case NEARBY:
                String nearbyTime = formatStartTime(start, context);
                // Spans over 90 minutes are shown in hours, so 90 minutes stays "90 minutes" and
                // 120 minutes becomes 2 hours.
                if (durationInMinutes > 90) {
                    durationInHours = hoursBetween(start, end);
                    if (DateFormat.is24HourFormat(context)) {
                        // The count is passed twice: once to choose the plural form and once to
                        // fill the format argument.
                        message = context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_nearby_hours_24hr, durationInHours, nearbyTime, durationInHours);
                    } else {
                        message = context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_nearby_hours_12hr, durationInHours, nearbyTime, durationInHours);
                    }
                } else {
                    if (DateFormat.is24HourFormat(context)) {
                        message = context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_nearby_minutes_24hr, durationInMinutes, nearbyTime, durationInMinutes);
                    } else {
                        message = context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_nearby_minutes_12hr, durationInMinutes, nearbyTime, durationInMinutes);
                    }
                }
                break;
            case TIME_OF_DAY:
                // The period of the day comes from the start alone, so a span that crosses into
                // the next period keeps the first period's label.
                DayPeriod timeOfDay = DayPeriod.fromDate(start);
                if (durationInMinutes > 90) {
                    durationInHours = hoursBetween(start, end);
                    switch (timeOfDay) {
                        case MORNING:
                            message = context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_morning_hours, durationInHours, durationInHours);
                            break;
                        case AFTERNOON:
                            message = context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_afternoon_hours, durationInHours, durationInHours);
                            break;
                        case EVENING:
                            message = context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_evening_hours, durationInHours, durationInHours);
                            break;
                        case NIGHT:
                            message = context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_night_hours, durationInHours, durationInHours);
                            break;
                        default:
                            message = "";
                    }
                } else {
                    switch (timeOfDay) {
                        case MORNING:
                            message = context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_morning_minutes, durationInMinutes, durationInMinutes);
                            break;
                        case AFTERNOON:
                            message = context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_afternoon_minutes, durationInMinutes, durationInMinutes);
                            break;
                        case EVENING:
                            message = context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_evening_minutes, durationInMinutes, durationInMinutes);
                            break;
                        case NIGHT:
                            message = context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_night_minutes, durationInMinutes, durationInMinutes);
                            break;
                        default:
                            message = "";
                    }
                }

                break;
            default:
                message = "";
                break;
        }

        return message;
    }

    // Utilities
    private static int hoursBetween(Date start, Date end) {

        //get the minutes between the start and end date
        int minutes = minutesBetween(start, end);
        //get how many whole hours lie between the start and end date
        int hours = (minutes / 60);
        //check if there are any left-over minutes, and round up if over 30 minutes
        if ((minutes % 60) > 30) {
            // A remainder of exactly 30 rounds down: 150 minutes gives 2 hours and 151 gives 3.
            // Just past the span cutoff, 91 minutes is 1 hour plus 31, which gives 2 hours.
            hours = hours + 1;
        }
        return hours;

    }

    /**
     * Conversion truncates partial minutes, so 119 seconds counts as 1 minute; the result is cast
     * from long to int.
     */
    private static int minutesBetween(Date start, Date end) {
        long diff = end.getTime() - start.getTime();
        return (int) TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * Rounds to the hour, then formats in the device's 12- or 24-hour style.
     */
    private static String formatStartTime(Date start, Context context) {
        String shortTime;
        Date roundedDate = roundUpToHour(start);
        if (DateFormat.is24HourFormat(context)) {
            shortTime = DateUtil.getDateString(roundedDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
        } else {
            shortTime = DateUtil.getDateStringShortHour(roundedDate, context);
        }

        // The formatted string must be non-empty; for example "09:00" becomes "9:00".
        if (shortTime.charAt(0) == '0') { // Strip any leading 0
            shortTime = shortTime.substring(1);
        }
        return shortTime;
    }

    /**
     * Checks run in the order yesterday, today, tomorrow; any other date falls back to a medium
     * month-and-date string.
     */
    public static String formatRelativeDay(Date start, Context context) {
        String message;
        if (DateUtil.isDateYesterday(start)) {
            message = context.getString(R.string.wp_happening_soon_time_yesterday);
        } else if (DateUtil.isDateToday(start)) {
            message = context.getString(R.string.wp_happening_soon_time_today);
        } else if (DateUtil.isDateTomorrow(start)) {
            message = context.getString(R.string.wp_happening_soon_time_tomorrow);
        } else {
            message = DateUtil.getDateString(start, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE);
        }
        return message;
    }

    // Rounds to the nearest hour: past half an hour goes to the next hour
    private static Date roundUpToHour(Date date) {
        // Uses the default time zone and locale, matching DayPeriod.fromDate.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Minute 30 exactly rounds down: 9:30 gives 9:00, while 9:31 gives 10:00.
        if (calendar.get(Calendar.MINUTE) > 30) {
            // Calendar normalizes the date, so 23:45 becomes 00:00 of the next day.
            calendar.add(Calendar.HOUR, 1);
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

}
