/*
 * Converts between HTML and styled text in fixed legacy and paragraph modes, and zeroes the body
 * margin in HTML strings.
 */
package edu.alrizo.alrizo.utility;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {
    public static Spanned fromHtml(String string) {
        return Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
    }

    public static String toHtml(Spanned text) {
        return Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
    }

    public static String removeMarginAndPaddingFromBody(String html) {
        // Only a bare <body> tag matches; a body tag with attributes is left as it is.
        return html.replace("<body>", "<body style=\"margin: 0; padding: 0\">");
    }
}
