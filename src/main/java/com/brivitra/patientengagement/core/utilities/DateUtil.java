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

/**
 * Date formatting and parsing helpers.
 */
public final class DateUtil {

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
     * Formats a date in the given style for the current locale.
     */
    @NonNull
    public static String getDateString(@NonNull Date date, @NonNull DateFormatStyle style) {
        Locale locale = Locale.getDefault();
        return new SimpleDateFormat(style.getPattern(locale), locale).format(date);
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
     * @return midnight at the start of the date's day, in the device's time zone
     */
    @NonNull
    public static Date getBeginningOfDay(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * @return true if both dates fall on the same day in the device's time zone
     */
    public static boolean isSameDay(@NonNull Date first, @NonNull Date second) {
        return getBeginningOfDay(first).equals(getBeginningOfDay(second));
    }

    private static boolean isDaysFromToday(@NonNull Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getBeginningOfDay(new Date()));
        calendar.add(Calendar.DATE, days);
        return isSameDay(date, calendar.getTime());
    }

    public static boolean isDateToday(@NonNull Date date) {
        return isDaysFromToday(date, 0);
    }

    public static boolean isDateYesterday(@NonNull Date date) {
        return isDaysFromToday(date, -1);
    }

    public static boolean isDateTomorrow(@NonNull Date date) {
        return isDaysFromToday(date, 1);
    }

    /**
     * Formats the hour of a date in 12-hour style for the current locale, e.g. "10 AM".
     */
    @NonNull
    public static String getDateStringShortHour(@NonNull Date date, @NonNull Context context) {
        Locale locale = Locale.getDefault();
        return new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "ha"), locale).format(date);
    }
}
