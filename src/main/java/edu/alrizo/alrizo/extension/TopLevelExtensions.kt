package edu.alrizo.alrizo.extension

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.util.Locale

/**
 * Whether the context's configuration is in night mode.
 */
fun Context.isInDarkMode(): Boolean =
    (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

/**
 * A length in dp as whole pixels of this screen.
 */
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Focuses the view and brings up the soft keyboard for it.
 */
fun View.showKeyboard() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Whether the text is a full address with a scheme (https:, tel:, ...) rather than an app path.
 */
fun String.isUri(): Boolean = !Uri.parse(this).scheme.isNullOrEmpty()

/**
 * The device's language as a language tag (such as en-US); null where none is set.
 */
fun thisDeviceLanguage(): String? = Locale.getDefault().toLanguageTag().takeIf { it.isNotEmpty() && it != "und" }

/**
 * The HTML content as a whole page for a web view: sized to the device, in the system's sans font,
 * with text and links coloured for the current light or dark mode.
 */
fun Context.formatHtml(html: String?): String {
    val textColor = if (isInDarkMode()) "#FFFFFF" else "#000000"
    val linkColor = if (isInDarkMode()) "#8CC5FF" else "#0057B8"
    return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
        "<style>body{font-family:sans-serif;color:$textColor;background-color:transparent;}a{color:$linkColor;}</style>" +
        "</head><body>${html ?: ""}</body></html>"
}

/**
 * The device id that push registration saved in the user preferences; null before one was saved.
 */
fun getDeviceIdFromPrefs(context: Context): String? =
    edu.alrizo.alrizo.utility.UserPreferences(context).prefDeviceId?.takeIf { it.isNotEmpty() }
