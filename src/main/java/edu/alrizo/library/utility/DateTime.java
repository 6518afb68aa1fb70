package edu.alrizo.library.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date formats of the services and the screens, and date helpers. The formats are shared, and
 * SimpleDateFormat is not thread-safe, so the helpers use them under their lock.
 */
public final class DateTime {

    // Formats of the services
    public static final SimpleDateFormat standardToSecondFormatter = format("yyyy-MM-dd'T'HH:mm:ss");
    public static final SimpleDateFormat standardToMinuteFormatter = format("yyyy-MM-dd'T'HH:mm");
    public static final SimpleDateFormat standardToDayFormatter = format("yyyy-MM-dd");
    public static final SimpleDateFormat isoZeroUtcOffsetFormatter = utc(format("yyyy-MM-dd'T'HH:mm:ss'Z'"));
    public static final SimpleDateFormat dobParsingFormatter = format("yyyy-MM-dd'T'HH:mm:ss");
    public static final SimpleDateFormat accessEndsParsingFormatter = format("yyyy-MM-dd'T'HH:mm:ss");
    public static final SimpleDateFormat radiologyDateTimeFormatter = format("yyyy-MM-dd'T'HH:mm:ss");
    public static final SimpleDateFormat oldestDateFormatter = format("yyyy-MM-dd");
    public static final SimpleDateFormat newsfeedRequestDateFormatter = format("yyyy-MM-dd");
    public static final SimpleDateFormat documentDisplayDateFormatter = format("MM/dd/yyyy");
    /**
     * Time of day only, as in "T08:30"; "T24:00" is midnight at the end of the day.
     */
    public static final SimpleDateFormat pushNotificationTimeFormatter = format("'T'HH:mm");

    // Formats of the screens
    public static final SimpleDateFormat dateOfBirthFormatter = format("MM/dd/yyyy");
    public static final SimpleDateFormat shortMonthDateOfBirthFormatter = format("MMM d, yyyy");
    public static final SimpleDateFormat cellDateFormatter = format("MMM d, yyyy");
    public static final SimpleDateFormat cellDateSlahesFormatter = format("MM/dd/yyyy");
    public static final SimpleDateFormat cellTimeFormatter = format("h:mm a");
    public static final SimpleDateFormat accountAccessDateFormatter = format("MMMM d, yyyy");
    public static final SimpleDateFormat basicLongDateFormatter = format("MMMM d, yyyy");
    public static final SimpleDateFormat healthIssuesDateFormatter = format("MMM d, yyyy");
    public static final SimpleDateFormat letterDetailViewFormatter = format("MMMM d, yyyy");
    public static final SimpleDateFormat moreDataDateFormatter = format("MM/dd/yyyy");
    public static final SimpleDateFormat fileNameDateTimeFormatter = format("yyyyMMdd_HHmmss");
    private static final SimpleDateFormat detailViewFormatter = format("MMM d, yyyy h:mm a");
    private static final SimpleDateFormat mailDateSameYearFormatter = format("MMM d");
    private static final SimpleDateFormat mailDateFormatter = format("MM/dd/yy");

    /**
     * The time this class was loaded, the day the app started.
     */
    public static final Date today = new Date();

    private DateTime() {
    }

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    private static SimpleDateFormat utc(SimpleDateFormat format) {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Null for no date.
     */
    public static String convertDateToString(Date date, SimpleDateFormat format) {
        if (date == null) {
            return null;
        }
        synchronized (format) {
            return format.format(date);
        }
    }

    /**
     * Null for null or empty text and for text the format does not parse.
     */
    public static Date convertStringToDate(String text, SimpleDateFormat format) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        synchronized (format) {
            try {
                return format.parse(text);
            } catch (ParseException e) {
                return null;
            }
        }
    }

    /**
     * With utc true the text is read as UTC time; the format keeps the UTC zone afterwards.
     */
    public static Date convertStringToDate(String text, SimpleDateFormat format, boolean utc) {
        if (utc) {
            synchronized (format) {
                utc(format);
            }
        }
        return convertStringToDate(text, format);
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static int getHourOfDay(Date date) {
        return calendar(date).get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Negative for a date in the past.
     */
    public static long getMillisecondsFromNow(Date date) {
        return date.getTime() - System.currentTimeMillis();
    }

    /**
     * The delay from now until leadMillis before the date; negative once that moment has passed.
     */
    public static long adjustBeforeFutureDate(Date date, long leadMillis) {
        return getMillisecondsFromNow(date) - leadMillis;
    }

    /**
     * True for a date from now up to the given number of days ahead; false for no date.
     */
    public static boolean isWithinDays(Date date, int days) {
        if (date == null) {
            return false;
        }
        long fromNow = getMillisecondsFromNow(date);
        return fromNow >= 0 && fromNow <= TimeUnit.DAYS.toMillis(days);
    }

    public static boolean isSameHour(Date first, Date second) {
        return getHourOfDay(first) == getHourOfDay(second);
    }

    /**
     * Compares the current time with the date in the given Calendar field only, e.g.
     * Calendar.HOUR_OF_DAY: true when now is at or past the date's value.
     */
    public static boolean isCurrentTimeAfter(Date date, int calendarField) {
        return Calendar.getInstance().get(calendarField) >= calendar(date).get(calendarField);
    }

    /**
     * True when now is before the date's value of the given Calendar field.
     */
    public static boolean isCurrentTimeBefore(Date date, int calendarField) {
        return Calendar.getInstance().get(calendarField) < calendar(date).get(calendarField);
    }

    /**
     * The start (00:00) of the date's day.
     */
    public static Date getDateAtMidnight(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static boolean isToday(Date date) {
        Calendar day = calendar(date);
        Calendar now = Calendar.getInstance();
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Date and time, as in "Mar 5, 2024 2:30 PM"; "" for no date.
     */
    public static String stringForDetailView(Date date) {
        return date == null ? "" : convertDateToString(date, detailViewFormatter);
    }

    /**
     * As mail lists show dates: the time for today, month and day within this year, else the
     * short date; "" for no date.
     */
    public static String stringMailDateFromDate(Date date) {
        if (date == null) {
            return "";
        }
        if (isToday(date)) {
            return convertDateToString(date, cellTimeFormatter);
        }
        boolean thisYear = calendar(date).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return convertDateToString(date, thisYear ? mailDateSameYearFormatter : mailDateFormatter);
    }

    /**
     * Like stringMailDateFromDate, with "Today" in place of the time for today.
     */
    public static String stringMailDateFromDateToday(Date date) {
        return date != null && isToday(date) ? "Today" : stringMailDateFromDate(date);
    }
}
