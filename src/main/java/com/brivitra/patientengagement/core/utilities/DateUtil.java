package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date formatting and parsing helpers.
 */
public final class DateUtil {

    /**
     * The server's format of a date, e.g. 2024-03-01.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * The server's format of a local date and time, e.g. 2024-03-01T10:15:30.
     */
    private static final String SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * The server's format of a date and time with its time zone, e.g. 2024-03-01T10:15:30-06:00.
     */
    private static final String SERVER_DATE_TIME_WITH_TIME_ZONE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    /**
     * Display styles for dates; each is a skeleton that is localized for the current locale.
     */
    public enum DateFormatStyle {
        LONG_MONTH_DATE("MMMMd"),
        LONG_MONTH_DATE_YEAR("MMMMdyyyy"),
        MEDIUM_MONTH_DATE("MMMd"),
        MEDIUM_MONTH_DATE_YEAR("MMMdyyyy"),
        MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES("MMMdyyyyjmm"),
        MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES_SECONDS("MMMdyyyyjmmss"),
        SERVER_DATE("MMddyyyy"),
        SHORT_HOURS_MINUTES("jmm"),
        SHORT_MONTH_DATE_YEAR("Mdyyyy");

        private final String _skeleton;

        DateFormatStyle(String skeleton) {
            _skeleton = skeleton;
        }

        @NonNull
        public String getPattern(@NonNull Locale locale) {
            if (this == SERVER_DATE) {
                return "MM/dd/yyyy";
            }
            return DateFormat.getBestDateTimePattern(locale, _skeleton);
        }
    }

    private DateUtil() {
    }

    /**
     * Formats a date in the given style for the current locale; a missing date formats as "".
     */
    @NonNull
    public static String getDateString(@Nullable Date date, @NonNull DateFormatStyle style) {
        if (date == null) {
            return "";
        }
        Locale locale = Locale.getDefault();
        return new SimpleDateFormat(style.getPattern(locale), locale).format(date);
    }

    /**
     * Formats a date in the given style for the current locale, in the given time zone.
     */
    @NonNull
    public static String getDateString(@NonNull Date date, @NonNull DateFormatStyle style, @NonNull TimeZone timeZone) {
        Locale locale = Locale.getDefault();
        SimpleDateFormat format = new SimpleDateFormat(style.getPattern(locale), locale);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /**
     * Formats a date and time with its time zone in the server's format.
     */
    @NonNull
    public static String getServerDateFormatFromDateTimeWithTimeZone(@NonNull Date date) {
        return new SimpleDateFormat(SERVER_DATE_TIME_WITH_TIME_ZONE_FORMAT, Locale.US).format(date);
    }

    /**
     * Parses a date and time with its time zone in the server's format.
     * @return The date, or null when the text is null or not in that format
     */
    @Nullable
    public static Date getDateTimeWithTimeZoneFromServerDateFormat(@Nullable String text) {
        if (StringUtils.isNullOrWhiteSpace(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_DATE_TIME_WITH_TIME_ZONE_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return true if the date is before the current time
     */
    public static boolean isDateInPast(@NonNull Date date) {
        return date.before(new Date());
    }

    /**
     * Formats the hour of a date for the current locale, e.g. "3 PM", or "15" on a 24-hour clock.
     */
    @NonNull
    public static String getDateStringShortHour(@NonNull Date date, @NonNull Context context) {
        Locale locale = Locale.getDefault();
        String skeleton = DateFormat.is24HourFormat(context) ? "H" : "ha";
        return new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, skeleton), locale).format(date);
    }

    /**
     * Parses a date in the server's format, e.g. 2024-03-01.
     * @return The start of that day, or null when the text is null or not in that format
     */
    @Nullable
    public static Date getDateFromServerDateFormat(@Nullable String text) {
        return parse(text, SERVER_DATE_FORMAT);
    }

    /**
     * Parses a local date and time in the server's format, e.g. 2024-03-01T10:15:30.
     * @return The date, or null when the text is null or not in that format
     */
    @Nullable
    public static Date getDateTimeFromServerDateFormat(@Nullable String text) {
        return parse(text, SERVER_DATE_TIME_FORMAT);
    }

    @Nullable
    private static Date parse(@Nullable String text, @NonNull String pattern) {
        if (StringUtils.isNullOrWhiteSpace(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Sets the time of the calendar to the start of its day.
     */
    public static void stripTimeFromCalendar(@NonNull Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * @return The start of the day of the date, in the device's time zone
     */
    @NonNull
    public static Date getBeginningOfDay(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        stripTimeFromCalendar(calendar);
        return calendar.getTime();
    }

    /**
     * @return The start of the day that is the given number of days from today
     */
    @NonNull
    private static Date getBeginningOfDayFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        stripTimeFromCalendar(calendar);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    /**
     * @return true if both dates fall on the same day in the device's time zone
     */
    public static boolean isSameDay(@NonNull Date first, @NonNull Date second) {
        return getBeginningOfDay(first).equals(getBeginningOfDay(second));
    }

    public static boolean isDateToday(@NonNull Date date) {
        return getBeginningOfDay(date).equals(getBeginningOfDayFromToday(0));
    }

    public static boolean isDateYesterday(@NonNull Date date) {
        return getBeginningOfDay(date).equals(getBeginningOfDayFromToday(-1));
    }

    public static boolean isDateTomorrow(@NonNull Date date) {
        return getBeginningOfDay(date).equals(getBeginningOfDayFromToday(1));
    }

    public static boolean isToday(@NonNull Date date) {
        return isDateToday(date);
    }

    public static boolean isTomorrow(@NonNull Date date) {
        return isDateTomorrow(date);
    }

    /**
     * @return true if the date is before the start of tomorrow
     */
    public static boolean isDateBeforeTomorrow(@NonNull Date date) {
        return date.before(getBeginningOfDayFromToday(1));
    }

    /**
     * @return The number of calendar days from the day of the date to today; negative for a day
     * in the future
     */
    public static int getDaysSinceDate(@NonNull Date date) {
        long millis = getBeginningOfDayFromToday(0).getTime() - getBeginningOfDay(date).getTime();
        return (int) Math.round(millis / (double) TimeUnit.DAYS.toMillis(1));
    }
}
