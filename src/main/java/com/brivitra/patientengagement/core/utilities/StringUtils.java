package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A class housing utility methods for string manipulation.
 */
public class StringUtils {

    /**
     * The delimiter is a regex, so characters such as "." or "|" must be escaped; trailing empty
     * parts are dropped.
     */
    public static boolean contains(String string, String delimiter, String substring, boolean caseSensitive) {
        String[] parts = string.split(delimiter);

        for (String s : parts) {
            if (caseSensitive && s.equals(substring))
                return true;

            if (!caseSensitive && s.equalsIgnoreCase(substring))
                return true;
        }

        return false;
    }
    public static String wrapHtmlContentInAlignmentCss(Context context, String content){
        String builderContent = "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
        builderContent += "<head>";
        builderContent += "<title></title>";
        builderContent += "<style type=\"text/css\">";

        // Only right-to-left locales get a rule; otherwise the body style is empty.
        String bodyStyle = LocaleUtil.isRightToLeft(context) ?"text-align: right;":"" ;
        builderContent += String.format("body { %s }", bodyStyle);

        builderContent += "</style>";
        builderContent += "</head>";
        builderContent += "<body>";

        // The content is inserted unescaped as HTML.
        builderContent += content;

        builderContent += "</body></html>";

        return builderContent;
    }

    public static String removeHtml(String htmlString) {
        // Tags are stripped and entities are decoded by the Android HTML parser.
        Spanned spannedContent = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);

        if (spannedContent != null) {
            return spannedContent.toString();
        } else {
            return htmlString;
        }
    }


    public static List<String> parseDelimited(String string, char delimiter) {
        ArrayList<String> values = new ArrayList<>();
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(delimiter);
        splitter.setString(string);

        // Blank or whitespace-only items are skipped, so "a,,b" gives [a, b]; the kept items are
        // not trimmed.
        for (String item : splitter) {
            if (!isNullOrWhiteSpace(item)) {
                values.add(item);
            }
        }
        return values;
    }

    public static boolean isEqual(String value1, String value2) {
        if (value1 == null) {
            return value2 == null;
        }

        return value1.equals(value2);
    }
    public static boolean isEqualIgnoreCase(String value1, String value2) {
        if (value1 == null) {
            return value2 == null;
        }

        return value1.equalsIgnoreCase(value2);
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static boolean isNullOrWhiteSpace(CharSequence sequence) {
        return sequence == null || sequence.toString().trim().isEmpty();
    }

    @Nullable
    public static String unwrap(@Nullable String string) {
        return isNullOrWhiteSpace(string) ? null : string;
    }

    public static String usLowerCase(String string) {
        if (string == null) {
            return "";
        }

        return string.toLowerCase(Locale.US);
    }

    public static boolean areAffiliates(@Nullable String orgId1, @Nullable String orgId2) {
        if (isNullOrWhiteSpace(orgId1) || isNullOrWhiteSpace(orgId2)) {
            return false;
        }

        // The comparison ignores case, so "ABC-1" and "abc-2" are affiliates.
        return getBaseOrgId(orgId1).equalsIgnoreCase(getBaseOrgId(orgId2));

    }

    /**
     * Retrieves the base (parent) org id from an org id which could be for an affiliate.  Note that an org id which is not an affiliate
     * will still be considered a base org id.
     *
     * @param orgId The org id from which we wish to get the base id
     * @return The base (parent) org id.
     */
    @NonNull
    public static String getBaseOrgId(@Nullable String orgId) {
        if (isNullOrWhiteSpace(orgId)) {
            return "";
        }

        // Everything before the first "-" is the base id: "123-4" gives "123", and "123" stays
        // "123".
        return orgId.split("-")[0];
    }

    /**
     * Returns the corresponding string for the user's language using dot syntax.
     * @param context       The application context from which the resources originate.
     * @param customString  An {@link IPEOrganization.OrganizationCustomString}
     * @param replacements  A map of replacements to be applied where keys correspond with the moniker being replaced
     *                      e.g. "{mycharts}" and the value corresponds with the string to be used in its place.
     * @return  The required custom string with any dot syntax values applied.
     */
    @SuppressWarnings("WeakerAccess")
    public static String getBidiStringFromCustomStrings(@NonNull Context context, IPEOrganization.OrganizationCustomString customString, Map<String, String> replacements){
        Map<String, String> bidiMap = new HashMap<>();
        if(replacements != null) {
            for (String key : replacements.keySet()) {
                // Each replacement is wrapped before substitution, so mixed-direction values keep
                // their direction inside the final string.
                bidiMap.put(key, getBidiString(replacements.get(key)));
            }
        }
        return getBidiString(getCustomStringWithNullChecks(context, customString, bidiMap));
    }

    /**
     * Returns the corresponding custom org string from the current organization if available, or an empty string otherwise.
     * @param context   The application context from which the resources originate.
     * @param customString  An {@link IPEOrganization.OrganizationCustomString}
     * @param replacements  A map of replacements to be applied where keys correspond with the moniker being replaced
     *                      e.g. "{mycharts}" and the value corresponds with the string to be used in its place.
     * @return  The custom string with any dot syntax values applied, or an empty string.
     */
    private static String getCustomStringWithNullChecks(Context context, IPEOrganization.OrganizationCustomString customString, Map<String, String> replacements) {
        // Any missing link in the session, context or organization chain yields an empty string,
        // which is still bidi-wrapped by the caller.
        if (ContextProvider.get() != null && ContextProvider.get().getContext() != null
                && ContextProvider.get().getContext().getOrganization() != null) {
            return ContextProvider.get().getContext().getOrganization().getCustomString(context, customString, replacements);
        }
        else {
            return "";
        }

    }

    /**
     * Apply formatter to a format resource string.
     * @param context context
     * @param resID resource string id
     * @param formatterArgs arguments for formatting
     * @return formatted string
     */
    public static String getBidiStringFromResources(@NonNull Context context, int resID, Object...formatterArgs){
        if(formatterArgs != null) {
            for (int i = 0; i < formatterArgs.length; i++) {
                if (formatterArgs[i] instanceof String) {
                    // Only String arguments are wrapped, and they are replaced in place, so the
                    // caller's varargs array is changed.
                    formatterArgs[i] = getBidiString(formatterArgs[i].toString());
                }
            }
        }
        return getBidiString(context.getString(resID, formatterArgs));
    }

    /**
     * Apply formatter to a plural format resource string.
     * @param context context
     * @param resID resource string id
     * @param quantity plural quantity
     * @param formatterArgs arguments for formatting
     * @return formatted string
     */
    public static String getBidiQuantityStringFromResources(@NonNull Context context, int resID, int quantity, Object...formatterArgs){
        if(formatterArgs != null) {
            for (int i = 0; i < formatterArgs.length; i++) {
                if (formatterArgs[i] instanceof String) {
                    formatterArgs[i] = getBidiString(formatterArgs[i].toString());
                }
            }
        }
        return getBidiString(context.getResources().getQuantityString(resID, quantity, formatterArgs));
    }

    /**
     * Created lazily on the first getBidiString call and then shared; the creation is
     * unsynchronized.
     */
    public static BidiFormatter _bidi;
    public static <TNum, TDen> String getFractionString(TNum numerator, TDen denominator){
        return numerator + "/" + denominator;
    }

    /**
     * Wrap text according to right to left string handling.
     */
    public static String getBidiString(String str){
        if(_bidi == null)
            _bidi = BidiFormatter.getInstance();

        // ANYRTL_LTR treats text as right-to-left if any strong RTL character is present; the
        // final true also resets direction after the text.
        return _bidi.unicodeWrap(str, TextDirectionHeuristicsCompat.ANYRTL_LTR, true);
    }

    /**
     * Compares two URIs with the following rules:
     * <ul>
     * <li>If only one is null, then they are considered unequal.</li>
     * <li>If "://" is encountered in the string, then everything up to and including the first instance will be removed.</li>
     * <li>The comparison will be ignore case</li>
     * <li>A query can optionally be included/excluded via the <code>excludeQuery</code> value</li>
     * </ul>
     * @param uri1 The first URI to test against
     * @param uri2 The second URI to test against
     * @param excludeQuery Indicates whether or not the query portion of a uri should be excluded during comparison
     * @return true if the provided uris are equal, false if not.
     */
    public static Boolean schemeInsensitiveCompare(String uri1, String uri2, Boolean excludeQuery) {

        //Both are null
        if(uri1 == null && uri2 == null)
            return true;

        if(uri1 == null || uri2 == null)
            return false;

        if(uri1.contains("://"))
            uri1 = uri1.substring(uri1.indexOf("://") + 3);

        if(uri2.contains("://"))
            uri2 = uri2.substring(uri2.indexOf("://") + 3);

        // excludeQuery is a Boolean and is unboxed here, so passing null throws.
        if(excludeQuery){
            if(uri1.contains("?"))
                uri1 = uri1.substring(0, uri1.indexOf("?"));

            if(uri2.contains("?"))
                uri2 = uri2.substring(0, uri2.indexOf("?"));
        }

        return uri1.equalsIgnoreCase(uri2);

    }

    /**
     * Converts the provided string to have the first character capitalized.
     * If the provided string is null or is of length 0, an empty string will be returned
     */
    public static String capitalized(String string) {
        if (string == null) {
            return "";
        }
        switch (string.length()) {
            case 0:
                return "";
            case 1:
                return Character.toString(Character.toUpperCase(string.charAt(0)));
            default:
                // Only the first char is uppercased; a surrogate pair at the start is left
                // unchanged.
                return Character.toUpperCase(string.charAt(0)) + string.substring(1);
        }

    }
}
