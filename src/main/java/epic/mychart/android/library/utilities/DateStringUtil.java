package epic.mychart.android.library.utilities;

import java.util.Date;

public final class DateStringUtil {

    private DateStringUtil() {
    }

    /**
     * Parses the server date if there is content.
     *
     * @return the parsed date or null
     */
    public static Date getServerDate() {
        if (hasContent()) {
            return DateUtil.parseDate("", DateUtil.DateFormatType.SERVER_DATE);
        }
        return null;
    }

    /**
     * @param cs the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is null, empty or whitespace only
     */
    public static boolean isBlank(final CharSequence cs) {
        // trim() drops every char at or below U+0020, so control characters count as blank. Other
        // Unicode spaces such as U+00A0 do not.
        return cs == null || cs.toString().trim().isEmpty();
    }

    /**
     * @return true if there is content
     */
    public static boolean hasContent() {
        return !isBlank("");
    }
}
