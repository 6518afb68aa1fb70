package epic.mychart.android.library.utilities;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.CustomStrings;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Utility class with text manipulation/transformation methods.
 */
public final class TextUtil {
    private static final String REGEX_CARRIAGE_RETURN = "\r";
    @NonNull
    public static String removeCarriageReturns(@Nullable String string) {
        // Null and "" both yield "", so the result is never null.
        final String empty = "";
        if (isEmpty(string))
            return empty;
        // Only "\r" is removed; a "\r\n" pair becomes "\n".
        return string.replace(REGEX_CARRIAGE_RETURN, empty);
    }
    /**
     * Returns {@code true} if the given value is {@code null} or has a length of 0, else {@code false}
     */
    public static boolean isEmpty(@Nullable CharSequence value) {
        return value == null || value.length() == 0;
    }
    /**
     * Capitalize first letter
     *
     * @param input input string to capitalize
     * @return capitalized string
     */
    public static String capitalize(@Nullable final String input) {
        if (input == null) {
            return null;
        }
        String inputTrimmed = input.trim();
        // The length check uses the trimmed string, but the result is built from the untrimmed
        // input. Whitespace-only input returns "". " ab" comes back unchanged because its first
        // char is a space.
        switch (inputTrimmed.length()) {
            case 0:
                return "";
            case 1:
                // Return upper case string
                return Character.toString(Character.toUpperCase(input.charAt(0)));
            default:
                // Return upper case first letter plus rest of default input string
                return Character.toUpperCase(input.charAt(0)) + input.substring(1);
        }
    }

    /**
     * An id as handed out: without surrounding whitespace; null stays null.
     */
    @Nullable
    public static String formatId(@Nullable String id) {
        return id == null ? null : id.trim();
    }

    /**
     * In-English 'US' case agnostic String comparison method.
     * This method doesn't evaluate accents, just 'US' letters, ignoring case.
     *
     * @param firstString  First string to compare (Can be null)
     * @param secondString Second string to compare (Can be null)
     * @return {@code true} if the given strings are equals, {@code false} if not.
     */
    public static boolean equalsIgnoreCase(@Nullable String firstString, @Nullable String secondString) {
        return StringUtils.isEqualIgnoreCase(firstString, secondString);
    }
    @Nullable
    public static byte[] encodeUtf8(CharSequence input) throws CharacterCodingException {
        final CharsetEncoder utf8Encoder = StandardCharsets.UTF_8.newEncoder();
        // Check If the character sequence contains any malformed-input or unmappable-character sequences
        if (!utf8Encoder.canEncode(input)) {
            return null;
        }
        ByteBuffer temp = utf8Encoder.encode(CharBuffer.wrap(input));
        byte[] result = new byte[temp.limit()];
        // The backing array may be longer than the encoded data, so only the bytes up to limit()
        // are copied.
        System.arraycopy(temp.array(), 0, result, 0, result.length);
        return result;
    }
    /**
     * Convert a {@link String} into an {@code int} representation.
     *
     * @param string     String to convert
     * @param defaultVal default if unable to parse
     * @return int value
     */
    public static int parseIntOrDefault(String string, int defaultVal) {
        try {
            // A null string also throws NumberFormatException here, so it too yields defaultVal.
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }
    /**
     * Converts a String into a long, or the default where it does not parse.
     */
    public static long parseLongOrDefault(String string, long defaultVal) {
        try {
            return Long.parseLong(string);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }
    /**
     * The string with everything but its digits removed, e.g. "4b" gives "4".
     */
    @NonNull
    public static String digitsOnly(@NonNull String value) {
        return value.replaceAll("[^0-9]", "");
    }
    @NonNull
    public static CharSequence buildStyledText(@NonNull Context context,
                                               @Nullable String textA,
                                               @StyleRes int textAStyle,
                                               @Nullable String textB,
                                               @StyleRes int textBStyle) {
        // The default separator is a no-break space, so the two parts stay on one line when the
        // text wraps.
        return buildStyledText(context, textA, textAStyle, textB, textBStyle, "\u00A0");
    }
    /**
     * Create CharSequence with 2 different text sections and styles
     *
     * @param context    A non-null {@link Context} instance
     * @param textA      String primary text to style.
     * @param textASytle A style resource id for text A
     * @param textB      String secondary text to style.
     * @param textBStyle A style resource id for text B
     * @param separator  separator to use between the 2 texts
     * @return styled text.
     */
    @NonNull
    public static CharSequence buildStyledText(@NonNull Context context,
                                               @Nullable String textA,
                                               @StyleRes int textASytle,
                                               @Nullable String textB,
                                               @StyleRes int textBStyle,
                                               @Nullable String separator) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (!isEmpty(textA)) {
            spannableStringBuilder.append(textA);
            spannableStringBuilder.setSpan(
                    new TextAppearanceSpan(context, textASytle),
                    0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!isEmpty(textB)) {
            // The span for B starts before the separator, so the separator takes textB's style. If
            // textA is empty the separator still leads the result.
            int startPos = spannableStringBuilder.length();
            if (separator != null) {
                spannableStringBuilder.append(separator);
            }
            spannableStringBuilder.append(textB);
            spannableStringBuilder.setSpan(
                    new TextAppearanceSpan(context, textBStyle),
                    startPos, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }
    @NonNull
    public static String joinList(@NonNull Context context, List list) {
        return TextUtils.join(
                CustomStrings.getStringValue(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY),
                list);
    }
    public static String join(@Nullable Collection<String> collection, @Nullable final String separator) {
        if (collection == null || collection.isEmpty()) {
            return "";
        }
        // A null or empty separator falls back to a single space. Null elements are appended as
        // "null".
        String delimiter = isEmpty(separator) ? " " : separator;
        StringBuilder returnBuilder = new StringBuilder();
        boolean first = true;
        for (String elem : collection) {
            if (first) {
                first = false;
            } else {
                returnBuilder.append(delimiter);
            }
            returnBuilder.append(elem);
        }
        return returnBuilder.toString();
    }
    /**
     * @return Given String trimmed if not empty, if null or only spaces returns an empty String
     */
    @NonNull
    public static String trimOrEmpty(@Nullable String value) {
        if (StringUtils.isNullOrWhiteSpace(value))
            return "";
        return value.trim();
    }
    public static String toLowerCaseUs(String value) {
        return StringUtils.usLowerCase(value);
    }
    public static String toUpperCaseUs(String value) {
        // Null gives "", whereas toLowerCaseUs passes the value on to StringUtils.usLowerCase
        // unchecked.
        if (value == null) return "";
        // Locale.US keeps the result the same on any device locale; a Turkish locale would
        // otherwise map 'i' to a dotted capital I.
        return value.toUpperCase(Locale.US);
    }
    private TextUtil() {
    }
}
