package epic.mychart.android.library.utilities

import android.content.Context

/**
 * Keeps the app's locale in step with the system's locales.
 */
internal object SystemLocaleSync {
    /**
     * Answers whether the app's locale stays as it is when the system's locales change: it does
     * while a locale chosen in the app overrides them.
     */
    @JvmStatic
    fun syncSystemLocale(context: Context): Boolean {
        return LocaleUtil.currentLocaleOverride != null
    }
}
