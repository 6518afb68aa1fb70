package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.locales.AndroidDeviceLocaleSettings
import com.brivitra.patientengagement.core.locales.PELocale
import java.util.Locale

object LocaleUtil {

    @JvmStatic
    fun commandLocale(): PELocale = LocaleUtilLegacy.commandLocale()

    @JvmStatic
    fun currentPELocale(): PELocale = LocaleUtilLegacy.currentPELocale()

    @JvmStatic
    fun defaultLocale(): PELocale = LocaleUtilLegacy.defaultLocale()

    /**
     * Compares the AndroidDeviceLocaleSettings cached user preferred languages to the
     * current user preferred languages and if they are different then calls handleLocaleSwitch
     * with the given context.
     */
    private fun doLocaleSwitchIfNeeded(context: Context) {
        // Preferred languages are compared as a single tag string, so a reorder alone also counts
        // as a change.
        val currentUserPreferredLanguages = LocaleList.getDefault().toLanguageTags()
        if (currentUserPreferredLanguages != AndroidDeviceLocaleSettings.getUserPreferredLanguages()) {
            // Refreshes the cached languages before locales are recomputed, so the next check
            // compares against the new list.
            handleLocaleSwitch(context)
        }
    }

    /**
     * @return PELocale currency and formatter locale
     */
    @JvmStatic
    fun getCurrencyFormatterLocale(): PELocale = LocaleUtilLegacy.getCurrencyFormatterLocale()

    @JvmStatic
    fun getEnglishResources(context: Context): Resources = LocaleUtilLegacy.getEnglishResources(context)

    /**
     * Loops through user's list of preferred languages and returns the
     * first one that has mobile strings
     *
     * @return null if no preferred locale has mobile strings
     */
    @JvmStatic
    fun getFirstSupportDeviceLocale(): Locale? {
        val localeList = LocaleList.getDefault()

        (0 until localeList.size()).forEach { index ->
            val locale = localeList[index]
            // Picks the first preferred locale with mobile strings, in the user's order, not the
            // best match.
            if (PELocale.fromLocale(locale).hasMobileStrings) {
                return locale
            }
        }

        return null
    }

    @JvmStatic
    fun getFormatterLocale(): Locale = LocaleUtilLegacy.getFormatterLocale()

    /**
     * Returns a context with the locale which we pass in; also makes it the default locale
     */
    private fun getLocaleAwareContext(context: Context, locale: Locale?): Context {
        val configuration = Configuration(context.resources.configuration)
        // This sets the locale on a copy of the context's configuration before a new
        // context is built from it.
        configuration.setLocale(locale)
        // Also changes the JVM-wide default locale, which affects formatting everywhere in the
        // process.
        Locale.setDefault(locale)
        return context.createConfigurationContext(configuration)
    }

    /**
     * Returns a resources object localized to the given locale.
     */
    @JvmStatic
    fun getLocalizedResources(context: Context, locale: PELocale): Resources =
        LocaleUtilLegacy.getLocalizedResources(context, locale)

    @JvmStatic
    fun handleLocaleSwitch(context: Context) {
        AndroidDeviceLocaleSettings.updateUserPreferredLanguages()
        // Locales are recomputed only when an Application component API is registered; otherwise
        // only the cache is updated.
        ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            ?.recomputeLocales(context)
    }

    @JvmStatic
    fun isOrderMonthWeekday(): Boolean = LocaleUtilLegacy.isOrderMonthWeekday()

    @JvmStatic
    fun isRightToLeft(context: Context?): Boolean = LocaleUtilLegacy.isRightToLeft(context)

    /**
     * @return PELocale server locale
     */
    @JvmStatic
    fun serverLocale(): PELocale = LocaleUtilLegacy.serverLocale()

    /**
     * Handles a change of the user's preferred languages if needed, then returns a context for the
     * given locale, falling back to the current PELocale when none is given.
     */
    @JvmStatic
    fun switchAndGetCurrentLocaleAwareContext(context: Context, currentAppLocale: Locale?): Context {
        // Must run before the context is built so that a language change is picked up first.
        doLocaleSwitchIfNeeded(context)
        return getLocaleAwareContext(
            context,
            currentAppLocale ?: LocaleUtilLegacy.currentPELocale().toLocale()
        )
    }
}
