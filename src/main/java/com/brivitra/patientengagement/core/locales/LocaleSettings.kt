/*
 * Picks the app's active locale by matching the device's preferred locales against the
 * server-allowed list, falling back to the server default when nothing matches. The init block
 * seeds both fields with EnglishUS before calling refresh, so the first refresh compares its match
 * against EnglishUS and may audit a switch away from it. Each refresh reads device locales,
 * matches them, audits any change through the MyChartRef component API, and then stores the
 * current and default locales.
 */
package com.brivitra.patientengagement.core.locales

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.utilities.AuditUtil

class LocaleSettings(context: Context, private val localeReader: ServerLocaleSourceReader, private val deviceSettingsReader: DeviceLocaleSourceReader) {
    var currentLocale: PELocale
    var defaultLocale: PELocale

    init {
        currentLocale = PELocale.EnglishUS
        defaultLocale = PELocale.EnglishUS
        refresh(context)
    }

    fun refresh(context: Context) {
        val matchedLocale = match(context, deviceSettingsReader.readLocales())
        // The audit runs only when the locale actually changes; the assignment below runs either
        // way.
        if (currentLocale != matchedLocale) {
            // The component API lookup may return null, in which case the safe call skips the
            // audit.
            val myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider()[ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java]
            myChartRefComponentAPI?.auditToWpr(AuditUtil.LogType.SwitchLocale, AuditUtil.CommandActionType.Put, "From: " + currentLocale.code + " switching to: " + matchedLocale.code, true)
        }
        currentLocale = matchedLocale
        // The default is read again here, separately from the read inside match.
        defaultLocale = localeReader.readDefaultLocale(context)
    }

    fun match(context: Context, deviceLocales: List<PELocale>): PELocale {
        val desiredLocale = localeReader.readDefaultLocale(context)
        val availableLocales = getAllowedLocales(context)
        // An empty device list, or one with no allowed match, yields the server default.
        return getMatchingAllowedLocale(deviceLocales, availableLocales) ?: desiredLocale
    }

    fun getAllowedLocales(context: Context): List<PELocale> {
        val locales = localeReader.readLocales(context)
        return locales
    }

    /**
     * Device locales are included only when readDeviceLocales is true; the server lists are always
     * read fresh from localeReader.
     */
    fun getDebugDescription(context: Context, readDeviceLocales: Boolean): String {
        val sb = StringBuilder()
        sb.append("Server Allowed Locales: \n")
        sb.append(localeReader.readLocales(context))
        sb.append("\n")

        sb.append("Server Default Locales: \n")
        sb.append(localeReader.readDefaultLocale(context))
        sb.append("\n")

        if (readDeviceLocales) {
            sb.append("Device Preferred Locales: \n")
            sb.append(deviceSettingsReader.readLocales())
            sb.append("\n")
        }
        return sb.toString()
    }

    /**
     * Device preferences are walked in order, and the first one whose language and script match
     * any allowed locale decides the result. For example, with preferences [fr-CA, en-GB] and
     * allowed [en-US, fr-FR], if fr-FR matches fr-CA on language and script, fr-CA wins before
     * en-GB is ever considered.
     */
    private fun getMatchingAllowedLocale(localesByPreference: List<PELocale>, allowedLocales: List<PELocale>): PELocale? {
        for (pref in localesByPreference) {
            for (allowed in allowedLocales) {
                if (pref.languageAndScriptMatch(allowed)) {
                    return getMatchingAllowedLocale(pref, allowedLocales)
                }
            }
        }
        return null
    }

    /**
     * An exact entry in the allowed list wins; otherwise the first allowed locale, in list order,
     * that matches on language and script is returned.
     */
    private fun getMatchingAllowedLocale(localeToMatch: PELocale, allowedLocales: List<PELocale>): PELocale? {
        if (allowedLocales.contains(localeToMatch)) {
            return localeToMatch
        }
        for (currLocale in allowedLocales) {
            if (currLocale.languageAndScriptMatch(localeToMatch)) {
                return currLocale
            }
        }
        return null
    }
}
