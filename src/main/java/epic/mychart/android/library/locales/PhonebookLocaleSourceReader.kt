package epic.mychart.android.library.locales

import android.content.Context
import com.brivitra.patientengagement.core.locales.Language
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.locales.Region
import com.brivitra.patientengagement.core.locales.Script
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer

/**
 * An implementation of the [ServerLocaleSourceReader] interface
 * that reads locale information from the organization's phonebook entry.
 */
class PhonebookLocaleSourceReader(private val phonebookEntry: IPEPhonebookEntry) : ServerLocaleSourceReader {
    // The default language for the organization.
    private val defaultLanguage: String
        get() = phonebookEntry.defaultLanguage

    // The languages that should be allowed for the organization.
    private val allowedLanguages: String
        get() = phonebookEntry.allowedLanguages

    // The region taken from the second dash-separated part of the formatter locale.
    private val region: Region
        get() {
            val elements = formatterLocale.split('-')
            // With no dash, as in "en", the region defaults to the United States; for "en-GB", the
            // region is "GB".
            return if (elements.count() < 2) Region.UnitedStates else Region(elements[1])
        }

    private val formatterLocale: String
        get() = phonebookEntry.formatterLocale

    override fun readLocales(context: Context): List<PELocale> {
        // For branded apps, read the data from the branded web server when one is available.
        if (MyChartManager.isBrandedApp() && WebServer.getCachedServer() != null) {
            val server = WebServer.getCachedServer()
            return PELocale.fromStringArray(server.getAllowedLocaleList(context).filterIsInstance<String>())
        }
        return buildLocales(parseLanguages(allowedLanguages), region)
    }

    override fun readDefaultLocale(context: Context): PELocale {
        // For branded apps, read the data from the branded web server when one is available.
        if (MyChartManager.isBrandedApp() && WebServer.getCachedServer() != null) {
            val server = WebServer.getCachedServer()
            return PELocale.fromString(server.getDefaultLocaleCode(context))
        }

        val language = defaultLanguage
        val region = region

        // An empty default language gives English (US), whatever region the formatter locale
        // holds.
        return if (language.isEmpty()) PELocale.EnglishUS else PELocale(Language(language), region)
    }

    private fun parseLanguages(allowedLanguagesString: String): List<Language> {
        // Entries are not trimmed, so "en, es" yields " es"; empty entries from ",," are dropped.
        val languageStrings = allowedLanguagesString.split(",")
        val languages: MutableList<Language> = mutableListOf()

        for (language in languageStrings) {
            if (language.isNotEmpty()) {
                languages.add(Language(language))
            }
        }

        // An empty or comma-only string still gives one allowed language, English.
        return languages.ifEmpty { listOf(Language.English) }
    }

    private fun buildLocales(
        languages: List<Language>,
        region: Region,
    ): List<PELocale> {
        // Every language gets the same region; Chinese also gets the simplified script, so "zh"
        // becomes zh with simplified script and the region.
        return languages.map { lang ->
            when (lang) {
                Language.Chinese -> PELocale(lang, region, Script.SimplifiedChinese)
                else -> PELocale(lang, region)
            }
        }
    }
}
