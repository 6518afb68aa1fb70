/*
 * Formatting funnels into the DateFormatType overload of formatDate with a time zone; the older
 * DateFormat values either map onto a DateFormatType or are built in its switch. Fixed patterns
 * are formatted with Locale.US, and skeletons become the device locale's best pattern through
 * formatSkeleton. Parsing mostly goes through one regular expression, ISO_PATTERN, with only
 * SERVER_DATE and SERVER_TIME read by SimpleDateFormat. No formatter is kept between calls: each
 * one builds its own, and the only shared static is the compiled pattern. The day helpers and
 * comparisons use Calendar in the device's zone unless they take a zone.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the dates of the portal's replies and formats dates for display.
 * <p>
 * The server forms have fixed patterns: SERVER_DATE "2024-03-05", SERVER_TIME "14:30:00", SERVER
 * "2024-03-05T14:30:00" (device time), SERVER_WITH_TIMEZONE "2024-03-05T14:30:00-06:00" and
 * ISO_8601, which is written in UTC ("2024-03-05T20:30:00Z") and read with or without a zone,
 * fraction of a second or time. The display forms follow the device locale.
 */
public final class DateUtil {

    /**
     * The forms of a date: server forms with a fixed pattern, display forms with a skeleton for
     * the locale's best pattern, and RELATIVE ("Today", "Tomorrow", or the date).
     */
    public enum DateFormatType {
        /**
         * Fixed patterns serve formatting; for parsing only SERVER_DATE and SERVER_TIME use them,
         * and the others are read by parseIsoDate.
         */
        SERVER_DATE("yyyy-MM-dd", null),
        SERVER_TIME("HH:mm:ss", null),
        SERVER("yyyy-MM-dd'T'HH:mm:ss", null),
        SERVER_WITH_TIMEZONE("yyyy-MM-dd'T'HH:mm:ssXXX", null),
        SERVER_WITH_TIMEZONE_WITHOUT_SECONDS("yyyy-MM-dd'T'HH:mmXXX", null),
        ISO_8601("yyyy-MM-dd'T'HH:mm:ss'Z'", null),
        /**
         * The "jmm" skeleton lets the locale choose 12- or 24-hour time; formatDate swaps in "Hmm"
         * or "hmm" from the device setting when it has a Context.
         */
        TIME(null, "jmm"),
        TIME_24(null, "HHmm"),
        DATE(null, "yMd"),
        MEDIUM(null, "yMMMd"),
        MEDIUM_WITHOUT_YEAR(null, "MMMd"),
        MEDIUM_DATE_AND_TIME(null, "yMMMdjmm"),
        LONG(null, "yMMMMd"),
        LONG_WITHOUT_YEAR(null, "MMMMd"),
        FULL(null, "yMMMMEEEEd"),
        FULL_WITHOUT_TIME_OR_YEAR(null, "MMMMEEEEd"),
        FULL_DATE_AND_TIME(null, "yMMMMEEEEdjmm"),
        DATETIME(null, "yMdjmm"),
        DAY_IN_WEEK_AND_FULL_MONTH(null, "yMMMMEEEd"),
        DAY_IN_WEEK_AND_MONTH(null, "yMMMEEEd"),
        MONTH_YEAR(null, "yMMMM"),
        /**
         * RELATIVE has neither a pattern nor a skeleton, so formatDate handles it before reading
         * either, and parseDate returns null for it.
         */
        RELATIVE(null, null);

        /**
         * Exactly one of pattern and skeleton is set for every value except RELATIVE, which has
         * neither.
         */
        private final String pattern;
        private final String skeleton;

        DateFormatType(String pattern, String skeleton) {
            this.pattern = pattern;
            this.skeleton = skeleton;
        }
    }

    /**
     * The forms of a date used by the older screens; each is one of the forms above or, for
     * MMDD and DDMM, a fixed numeric month and day, and for the DAY_WITH_RELATIVE_DATE forms the
     * relative day ("Today") or the weekday, then the date.
     */
    public enum DateFormat {
        /**
         * Only the first five values wrap a DateFormatType; the null-type values are built in
         * formatDate's switch, and parseDate reads them as ISO_8601.
         */
        ISO_8601(DateFormatType.ISO_8601),
        TIME(DateFormatType.TIME),
        SHORT(DateFormatType.DATE),
        LONG(DateFormatType.LONG),
        FULL(DateFormatType.FULL),
        MMDD(null),
        DDMM(null),
        DAY_WITH_RELATIVE_DATE(null),
        DAY_WITH_RELATIVE_DATE_AND_YEAR(null);

        private final DateFormatType type;

        DateFormat(DateFormatType type) {
            this.type = type;
        }
    }

    /**
     * The forms of java.text.DateFormat that callers read the locale's field order from.
     */
    public enum DateFormatStringType {
        MEDIUM_DATE,
        MONTH_DATE_SHORT
    }

    /**
     * Groups: 1 to 3 are year, month and day; 4 and 5 hour and minute; 6 seconds; 7 the fraction;
     * 8 "Z" or an offset such as "-06:00" or "+0530". Seconds need minutes and a fraction needs
     * seconds; the time may follow "T" or a space.
     */
    private static final Pattern ISO_PATTERN = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");

    private DateUtil() {
    }

    //region Formatting

    public static String formatDate(@Nullable Context context, @Nullable Date date, DateFormatType type) {
        return formatDate(context, date, type, TimeZone.getDefault());
    }

    public static String formatDate(@Nullable Context context, @Nullable Date date, DateFormatType type, @Nullable TimeZone timeZone) {
        // A null date gives "" for every form, RELATIVE included.
        if (date == null) {
            return "";
        }
        TimeZone zone = timeZone != null ? timeZone : TimeZone.getDefault();
        if (type == DateFormatType.RELATIVE) {
            // Today is judged in the given zone, but tomorrow and yesterday in the device's zone;
            // with day resolution the span string is the relative day name, and other days fall
            // back to MEDIUM.
            if (isTodayInZone(date, zone) || isTomorrow(date) || isYesterday(date)) {
                return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
            }
            return formatDate(context, date, DateFormatType.MEDIUM, zone);
        }
        if (type == DateFormatType.ISO_8601) {
            // The pattern ends in a literal 'Z', so the text must be in UTC whatever zone is
            // passed; in another zone local time would be labelled as UTC.
            return newFormat(type.pattern, Locale.US, TimeZone.getTimeZone("UTC")).format(date);
        }
        if (type.pattern != null) {
            // Locale.US keeps the server forms' digits and layout the same on every device.
            return newFormat(type.pattern, Locale.US, zone).format(date);
        }
        String skeleton = type.skeleton;
        // Without a Context the locale's "jmm" stands.
        if (type == DateFormatType.TIME && context != null) {
            skeleton = android.text.format.DateFormat.is24HourFormat(context) ? "Hmm" : "hmm";
        }
        return formatSkeleton(date, skeleton, zone);
    }

    public static String formatDate(@Nullable Context context, @Nullable Date date, DateFormat format) {
        return formatDate(context, date, format, TimeZone.getDefault());
    }

    public static String formatDate(@Nullable Context context, @Nullable Date date, DateFormat format, @Nullable TimeZone timeZone) {
        // Wrapped forms go straight through, so their null dates are handled in the DateFormatType
        // overload.
        if (format.type != null) {
            return formatDate(context, date, format.type, timeZone);
        }
        if (date == null) {
            return "";
        }
        TimeZone zone = timeZone != null ? timeZone : TimeZone.getDefault();
        switch (format) {
            case MMDD:
                // For March 5 this gives "03/05", and "05/03" for DDMM.
                return newFormat("MM/dd", Locale.US, zone).format(date);
            case DDMM:
                return newFormat("dd/MM", Locale.US, zone).format(date);
            default:
                boolean withYear = format == DateFormat.DAY_WITH_RELATIVE_DATE_AND_YEAR;
                // The day is tested in the device's zone while the date text uses the given zone.
                // For example, today in a US English locale gives "Today, March 5", and another
                // day gives the weekday, as in "Tuesday, March 5".
                if (isToday(date) || isTomorrow(date) || isYesterday(date)) {
                    String day = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
                    return day + ", " + formatSkeleton(date, withYear ? "yMMMMd" : "MMMMd", zone);
                }
                return formatSkeleton(date, withYear ? "yMMMMEEEEd" : "MMMMEEEEd", zone);
        }
    }

    public static String formatDateOfType(@Nullable Context context, @Nullable Date date, DateFormatType type) {
        return formatDate(context, date, type);
    }

    public static String formatDateInZone(@Nullable Context context, @Nullable Date date, DateFormatType type, @Nullable TimeZone timeZone) {
        return formatDate(context, date, type, timeZone);
    }

    public static String getDateString(@Nullable Context context, @Nullable Date date, DateFormatType type) {
        return formatDate(context, date, type);
    }

    /**
     * The locale's numeric date, e.g. "3/5/2024".
     */
    public static String formatDateDefault(@Nullable Context context, @Nullable Date date) {
        return formatDate(context, date, DateFormatType.DATE);
    }

    public static String formatForTimeZone(@Nullable Context context, @Nullable Date date, DateFormat format, @Nullable TimeZone timeZone) {
        return formatDate(context, date, format, timeZone);
    }

    public static String formatTime(@Nullable Context context, @Nullable Date date, DateFormat format, @Nullable TimeZone timeZone) {
        return formatDate(context, date, format, timeZone);
    }

    public static String formatLocal(@Nullable Context context, @Nullable Date date, DateFormat format) {
        return formatDate(context, date, format);
    }

    /**
     * "Today" or "Tomorrow" for those days, otherwise the date in the given form.
     */
    public static String formatWithRelativeFallback(@Nullable Context context, @Nullable Date date, DateFormatType type, @Nullable TimeZone timeZone) {
        // Unlike RELATIVE, yesterday is not named here; a null date reaches formatDate and gives
        // "".
        if (date != null && (isToday(date) || isTomorrow(date))) {
            return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
        }
        return formatDate(context, date, type, timeZone);
    }

    public static String formatWithPattern(@Nullable Date date, String pattern) {
        // The pattern follows the device locale, unlike the fixed server forms.
        return date == null ? "" : newFormat(pattern, Locale.getDefault(), TimeZone.getDefault()).format(date);
    }

    public static String formatDayOfMonth(Date date, @Nullable TimeZone timeZone) {
        // The date must not be null here, nor in the three helpers below; "LLL" and "LLLL" are the
        // stand-alone month names.
        return formatSkeleton(date, "d", timeZone);
    }

    public static String formatShortMonth(Date date, @Nullable TimeZone timeZone) {
        return formatSkeleton(date, "LLL", timeZone);
    }

    public static String formatFullMonth(Date date, @Nullable TimeZone timeZone) {
        return formatSkeleton(date, "LLLL", timeZone);
    }

    public static String formatYear(Date date, @Nullable TimeZone timeZone) {
        return formatSkeleton(date, "y", timeZone);
    }

    public static java.text.DateFormat getDateFormat(DateFormatStringType type) {
        if (type == DateFormatStringType.MEDIUM_DATE) {
            return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, Locale.getDefault());
        }
        // Any type other than MEDIUM_DATE gets the locale's best month-and-day pattern, in the
        // device's zone.
        return new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMd"), Locale.getDefault());
    }

    private static String formatSkeleton(Date date, String skeleton, @Nullable TimeZone timeZone) {
        Locale locale = Locale.getDefault();
        // A skeleton names only the fields; getBestDateTimePattern orders them and adds the
        // separators for the locale.
        return newFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, skeleton), locale,
                timeZone != null ? timeZone : TimeZone.getDefault()).format(date);
    }

    private static SimpleDateFormat newFormat(String pattern, Locale locale, TimeZone timeZone) {
        // SimpleDateFormat holds mutable state and is not thread-safe, so a new one per call lets
        // these methods run on any thread.
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(timeZone);
        return format;
    }

    //endregion

    //region Parsing

    /**
     * Parses a date of the given form; null when the text is blank or not of that form.
     */
    @Nullable
    public static Date parseDate(@Nullable String text, DateFormatType type) {
        // Blank or whitespace-only text gives null before the type is looked at.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        // Display forms and RELATIVE have no pattern, so they cannot be parsed and give null.
        if (type.pattern == null) {
            return null;
        }
        if (type == DateFormatType.SERVER_DATE || type == DateFormatType.SERVER_TIME) {
            try {
                // The text is trimmed and read in the device's zone; DateFormat.parse(String) may
                // stop before the end, so trailing text can be ignored.
                return newFormat(type.pattern, Locale.US, TimeZone.getDefault()).parse(text.trim());
            } catch (ParseException e) {
                return null;
            }
        }
        // Every other fixed form goes to parseIsoDate, which takes any shape the expression
        // allows, not only this type's pattern; SERVER text with an offset is read in that offset.
        return parseIsoDate(text);
    }

    @Nullable
    public static Date parseDate(@Nullable String text, DateFormat format) {
        // The null-type forms fall back to ISO_8601 and so to parseIsoDate.
        return parseDate(text, format.type != null ? format.type : DateFormatType.ISO_8601);
    }

    @Nullable
    public static Date parseDate(@Nullable String text) {
        return parseIsoDate(text);
    }

    @Nullable
    public static Date parse(@Nullable String text, DateFormatType type) {
        return parseDate(text, type);
    }

    @Nullable
    public static Date parseDateTime(@Nullable String text, DateFormat format) {
        return parseDate(text, format);
    }

    @Nullable
    public static Date parseServerDate(@Nullable String text) {
        return parseIsoDate(text);
    }

    /**
     * Reads "2024-03-05", "2024-03-05T14:30", "2024-03-05T14:30:00.123" and any of these with "Z"
     * or an offset; without a zone the device's is used.
     */
    @Nullable
    public static Date parseIsoDate(@Nullable String text) {
        if (text == null) {
            return null;
        }
        // matches() needs the whole trimmed text to fit, so extra text gives null.
        Matcher m = ISO_PATTERN.matcher(text.trim());
        if (!m.matches()) {
            return null;
        }
        // The calendar takes the text's own zone, or the device's when there is none; clear()
        // zeroes every field, so missing time parts and milliseconds become 0.
        Calendar calendar = Calendar.getInstance(zoneOf(m.group(8)));
        calendar.clear();
        // Calendar months start at 0, so "03" becomes 2 for March.
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        if (m.group(7) != null) {
            // The fraction is padded and cut to three digits as milliseconds: "1" gives 100, "12"
            // gives 120, and "123456" gives 123, with extra digits dropped rather than rounded.
            String millis = (m.group(7) + "00").substring(0, 3);
            calendar.set(Calendar.MILLISECOND, Integer.parseInt(millis));
        }
        return calendar.getTime();
    }

    /**
     * The zone of the offset at the end of an ISO date ("Z" is UTC); the device's zone when there
     * is none.
     */
    public static TimeZone parseTimeZone(@Nullable String text) {
        if (text != null) {
            Matcher m = ISO_PATTERN.matcher(text.trim());
            // Text that doesn't match, or has no zone, gets the device's zone, as zoneOf does.
            if (m.matches() && m.group(8) != null) {
                return zoneOf(m.group(8));
            }
        }
        return TimeZone.getDefault();
    }

    private static TimeZone zoneOf(@Nullable String offset) {
        if (offset == null) {
            return TimeZone.getDefault();
        }
        if (offset.equals("Z")) {
            return TimeZone.getTimeZone("UTC");
        }
        // The expression ensures a sign and four digits once the colon is removed: "-06:00"
        // becomes "-0600" and then "GMT-06:00".
        String digits = offset.replace(":", "");
        return TimeZone.getTimeZone("GMT" + digits.substring(0, 3) + ":" + digits.substring(3));
    }

    //endregion

    //region Conversions

    /**
     * Millis of a date for a parcel; -1 stands for no date.
     */
    public static long toMillis(@Nullable Date date) {
        // toDate reverses this, turning -1 back into null.
        return date == null ? -1 : date.getTime();
    }

    public static long millisFromDate(@Nullable Date date) {
        return toMillis(date);
    }

    /**
     * The date of millis read from a parcel; -1 gives null.
     */
    @Nullable
    public static Date toDate(long millis) {
        return millis == -1 ? null : new Date(millis);
    }

    @Nullable
    public static Date dateFromMillis(long millis) {
        return toDate(millis);
    }

    /**
     * The same calendar day as the date has in UTC, at midnight of the device's zone.
     */
    @Nullable
    public static Date toLocalDate(@Nullable Date date) {
        if (date == null) {
            return null;
        }
        // The day is read in UTC and rebuilt at local midnight: 2024-03-05T02:00Z on a device at
        // UTC-6 (still March 4 there) gives March 5 00:00 local.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTime(date);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return local.getTime();
    }

    /**
     * A key of a day: year * 10000 + month (0-based) * 100 + day.
     */
    public static int encodeDate(int year, int month, int day) {
        // The month is 0-based: 2024, 2, 5 for March 5 gives 20240205. Month and day both stay
        // under 100, so keys sort by date.
        return year * 10000 + month * 100 + day;
    }

    /**
     * A key of a minute: the day's key * 10000 + hour * 100 + minute.
     */
    public static long encodeDateTime(int year, int month, int day, int hour, int minute) {
        // The multiplication is done in long because a day key times 10000, e.g. 202402050000, is
        // beyond int's range; 14:30 that day gives 202402051430.
        return encodeDate(year, month, day) * 10000L + hour * 100L + minute;
    }

    public static int getField(Date date, int field) {
        // Fields are read in the device's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    //endregion

    //region Days

    public static Date getStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        clearTimeOfDay(calendar);
        return calendar.getTime();
    }

    public static Date getBeginningOfDay(Date date) {
        return getStartOfDay(date);
    }

    public static Date stripTime(Date date) {
        return getStartOfDay(date);
    }

    public static Date getEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        // The next midnight minus one millisecond gives 23:59:59.999; Calendar.add carries across
        // month ends and daylight changes.
        calendar.setTime(getStartOfDay(date));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static long getStartOfDayMillis(Date date, @Nullable TimeZone timeZone) {
        // Unlike getStartOfDay, the zone can be chosen; null means the device's.
        Calendar calendar = Calendar.getInstance(timeZone != null ? timeZone : TimeZone.getDefault());
        calendar.setTime(date);
        clearTimeOfDay(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * Sets the calendar to midnight of its day.
     */
    public static void clearTimeOfDay(Calendar calendar) {
        // HOUR_OF_DAY, unlike HOUR, also clears afternoon times.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The date with the given Calendar fields set to their least value (a day of the month to 1).
     */
    public static Date truncateToFields(Date date, int[] fields) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        for (int field : fields) {
            // Fields not listed keep their values, so isSameForFields still needs every other
            // field to match exactly.
            calendar.set(field, calendar.getActualMinimum(field));
        }
        return calendar.getTime();
    }

    public static boolean isSameForFields(Date first, Date second, int[] fields) {
        return truncateToFields(first, fields).equals(truncateToFields(second, fields));
    }

    /**
     * The day with the time of day of the time.
     */
    public static Date combineDateAndTime(Date date, Date time) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar clock = Calendar.getInstance();
        clock.setTime(time);
        // The day is taken in the device's zone, and all four time fields come from time.
        day.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, clock.get(Calendar.SECOND));
        day.set(Calendar.MILLISECOND, clock.get(Calendar.MILLISECOND));
        return day.getTime();
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * The number of calendar days from the first date to the second, at most max.
     */
    public static long daysBetween(Date start, Date end, int max) {
        // Only an upper bound: negative counts pass through.
        return Math.min(countDaysBetween(start, end), max);
    }

    /**
     * The number of calendar days from the first date to the second (negative when the second is
     * earlier).
     */
    public static int countDaysBetween(Date start, Date end) {
        Calendar first = Calendar.getInstance();
        first.setTime(getStartOfDay(start));
        Calendar second = Calendar.getInstance();
        second.setTime(getStartOfDay(end));
        // Whole days between the two midnights, with an hour of slack for a change of daylight time
        long difference = second.getTimeInMillis() + second.get(Calendar.DST_OFFSET)
                - first.getTimeInMillis() - first.get(Calendar.DST_OFFSET);
        return (int) TimeUnit.MILLISECONDS.toDays(difference + (difference >= 0 ? TimeUnit.HOURS.toMillis(1) : -TimeUnit.HOURS.toMillis(1)));
    }

    public static Date getMidpoint(Date start, Date end) {
        // Halving the gap before adding avoids summing two large millisecond values.
        return new Date(start.getTime() + (end.getTime() - start.getTime()) / 2);
    }

    public static Date getStartOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStartOfDay(new Date()));
        // The first day of the week follows the locale, and the result may fall in the previous
        // month.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar.getTime();
    }

    public static Date getStartOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStartOfDay(new Date()));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date getStartOfYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStartOfDay(new Date()));
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    public static Date getDateOneWeekAgo() {
        // These count back from the present moment and keep its time of day.
        return addToNow(Calendar.WEEK_OF_YEAR, -1);
    }

    public static Date getDateOneMonthAgo() {
        return addToNow(Calendar.MONTH, -1);
    }

    public static Date getDateOneYearAgo() {
        return addToNow(Calendar.YEAR, -1);
    }

    /**
     * The earliest date there is, to ask for everything up to an end date.
     */
    public static Date getEarliestDate() {
        // Millis 0 is the Unix epoch, 1970-01-01 00:00 UTC.
        return new Date(0);
    }

    private static Date addToNow(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return calendar.getTime();
    }

    //endregion

    //region Comparisons

    public static boolean isSameDay(@Nullable Date first, @Nullable Date second) {
        // Year and day of year are compared in the device's zone; a null on either side gives
        // false.
        return first != null && second != null
                && getField(first, Calendar.YEAR) == getField(second, Calendar.YEAR)
                && getField(first, Calendar.DAY_OF_YEAR) == getField(second, Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameMonth(Date first, Date second) {
        return isSameYear(first, second) && getField(first, Calendar.MONTH) == getField(second, Calendar.MONTH);
    }

    public static boolean isSameYear(Date first, Date second) {
        return getField(first, Calendar.YEAR) == getField(second, Calendar.YEAR);
    }

    public static boolean isSameYearAsNow(Date date) {
        return isSameYear(date, new Date());
    }

    public static boolean isSameTimeToSecond(Date first, Date second) {
        // Integer division drops the milliseconds, so 10:00:00.100 and 10:00:00.900 match.
        return first.getTime() / 1000 == second.getTime() / 1000;
    }

    public static boolean isToday(@Nullable Date date) {
        return isSameDay(date, new Date());
    }

    public static boolean isTodayInZone(Date date, @Nullable TimeZone timeZone) {
        Calendar day = Calendar.getInstance(timeZone != null ? timeZone : TimeZone.getDefault());
        day.setTime(date);
        // "Now" is read in the same zone as the date.
        Calendar now = Calendar.getInstance(day.getTimeZone());
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isTomorrow(@Nullable Date date) {
        return isSameDay(date, addDays(new Date(), 1));
    }

    private static boolean isYesterday(@Nullable Date date) {
        return isSameDay(date, addDays(new Date(), -1));
    }

    /**
     * Whether the day of the date is today.
     */
    public static boolean isCurrent(@Nullable Date date) {
        return isToday(date);
    }

    /**
     * Whether the date's day is before today.
     */
    public static boolean isPast(@Nullable Date date) {
        // Only days before today count, so an earlier moment today is not past, unlike isExpired.
        return date != null && date.before(getStartOfDay(new Date()));
    }

    /**
     * Whether the moment has passed.
     */
    public static boolean isExpired(@Nullable Date date) {
        return date != null && date.before(new Date());
    }

    public static boolean isInFuture(@Nullable Date date) {
        return date != null && date.after(new Date());
    }

    //endregion
}
