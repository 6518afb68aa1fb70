package com.brivitra.patientengagement.core.utilities;

import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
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
}
