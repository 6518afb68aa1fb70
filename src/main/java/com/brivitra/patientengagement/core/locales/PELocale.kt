/*
 * Models a locale as a language plus an optional region and script, and converts it to and from
 * java.util.Locale and hyphenated strings. Equality and hashing both go through the
 * language-script-region code, compared without regard to case. Whether a locale has app strings
 * is found by matching its language and script against the translated list. That list is rebuilt
 * on each call and gains two entries when the application component reports an internal build.
 * When parsing, a part's length decides whether it is read as a script or a region.
 */
package com.brivitra.patientengagement.core.locales

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import java.util.Locale

/**
 * A class for representing locales. Contains language, region, and script data for a locale.  Use
 * region and/or script only if needed.
 */
data class PELocale(
        val language: Language,
        val region: Region = Region.Unspecified,
        val script: Script = Script.Unspecified
) {
    /**
     * Check if this locale matches a provided locale's language and script
     */
    fun languageAndScriptMatch(locale: PELocale): Boolean {
        // Region is ignored, so en-GB matches an English entry of any region. The scripts must be
        // equal, or both Unspecified.
        return (script == Script.Unspecified && locale.script == Script.Unspecified || script == locale.script)
                && language == locale.language
    }

    /**
     * Returns a Java Locale representation of this PELocale
     */
    fun toLocale(): Locale {
        val builder = Locale.Builder()
        builder.setLanguage(language.code)
        // Script and region are set only when specified, so Unspecified never reaches the builder.
        // A code the builder rejects makes it throw IllformedLocaleException.
        if (script != Script.Unspecified) {
            builder.setScript(script.code)
        }
        if (region != Region.Unspecified) {
            builder.setRegion(region.code)
        }
        return builder.build()
    }

    /**
     * Code is the hyphen-delimited string that represents this locale, in the order
     * language-script-region. Ex: sw-Latn-KE
     */
    private val codeLazy: String by lazy {
        // Unspecified parts are dropped entirely, so the result never has empty segments or stray
        // hyphens.
        var res = language.code
        if (script != Script.Unspecified) {
            res += "-" + script.code
        }
        if (region != Region.Unspecified) {
            res += "-" + region.code
        }
        res
    }
    val code get() = codeLazy

    // Command code starts with the language code and is in the order lang-region-script,
    // so it uses a different construction order from code and toString
    private val commandCodeLazy: String by lazy {
        // For example, language sw with region KE and script Latn gives sw-KE-Latn here, but
        // sw-Latn-KE from code.
        var res = language.code
        if (region != Region.Unspecified) {
            res += "-" + region.code
        }
        if (script != Script.Unspecified) {
            res += "-" + script.code
        }
        res
    }
    val commandCode get() = commandCodeLazy

    val textAlignment: TextAlignment get() = language.textAlignment

    /**
     * Computed once per instance, on the first read of hasMobileStrings. The internal-build check
     * runs at that point, and later changes are not seen by this instance.
     */
    private val translatedStringLocales: List<PELocale> by lazy {
        getTranslatedLocales()
    }

    private val hasMobileStringsLazy: Boolean by lazy {
        // Linear scan that returns true on the first entry with the same language and script,
        // whatever its region.
        for (locale in translatedStringLocales) {
            if (languageAndScriptMatch(locale)) {
                return@lazy true
            }
        }
        return@lazy false
    }

    val hasMobileStrings get() = hasMobileStringsLazy

    val isArabicLang: Boolean by lazy {
        this.language == Language.Arabic
    }

    /**
     * Hashes the lowercased code so that it agrees with equals, which compares codes ignoring
     * case. Both override the data-class versions, so region and script count only through the
     * code.
     */
    override fun hashCode(): Int {
        return code.lowercase(Locale.ROOT).hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // Anything that is not a PELocale, including null, compares unequal.
        val otherNamespacedTranslationsLocale = other as? PELocale
                ?: return false
        return this.code.equals(otherNamespacedTranslationsLocale.code, true)
    }

    override fun toString(): String {
        return this.code
    }

    companion object {
        @JvmStatic val EnglishUS = PELocale(Language.English, Region.UnitedStates)
        @JvmStatic val EnglishGB = PELocale(Language.English, Region.UnitedKingdom)
        @JvmStatic val ArabicSA = PELocale(Language.Arabic, Region.SaudiArabia)
        @JvmStatic val ArabicAE = PELocale(Language.Arabic, Region.UnitedArabEmirates)
        @JvmStatic val ArabicLB = PELocale(Language.Arabic, Region.Lebanon)
        @JvmStatic val German = PELocale(Language.German, Region.Germany)
        @JvmStatic val SimplifiedChineseUS = PELocale(Language.Chinese, Region.UnitedStates, Script.SimplifiedChinese)
        @JvmStatic val MongolianUS = PELocale(Language.Mongolian, Region.UnitedStates)
        @JvmStatic val Gibberish = PELocale(Language.Gibberish, Region.Epic)
        @JvmStatic val Russian = PELocale(Language.Russian, Region.Russia)
        /**
         * Built from a raw language string rather than a Language constant, so its code is just
         * that string.
         */
        @JvmStatic val Unspecified = PELocale(Language("Unspecified"), Region.Unspecified, Script.Unspecified)

        @JvmStatic
        fun fromLocale(locale: Locale): PELocale {
            // Only language, country and script carry over; the Locale's variant and extensions
            // are dropped.
            return PELocale(
                    Language(locale.language),
                    Region(locale.country),
                    Script(locale.script)
            )
        }

        /**
         * Parses a string into a PELocale.
         * Input string should be in the language-script-region format.
         * Both the script and region can be ommitted
         *
         * @param string String to parse.  Should be of the form lang or lang-script-region
         * @return A PELocale, or as much of one that the string contains
         */
        @JvmStatic
        fun fromString(string: String): PELocale {
            // The Gibberish locale's code string is redirected to MongolianUS before any splitting
            // happens.
            if (string == Gibberish.toString()) {
                return MongolianUS
            }
            val split = string.split("-")
            // Splitting an empty string yields one empty part, so empty input falls back to
            // EnglishUS.
            if (split.size == 1 && split[0].isEmpty()) {
                return EnglishUS
            }
            val lang = Language(split[0].lowercase(Locale.ROOT))
            var script = Script.Unspecified
            var region = Region.Unspecified
            // With two parts, length decides. A four-letter part is read as a script and
            // title-cased (latn becomes Latn). A two-letter part is read as an uppercased region.
            // Any other length leaves both Unspecified.
            if (split.size == 2) {
                if (split[1].length == 4) {
                    script = Script(split[1].lowercase(Locale.ROOT).replaceFirstChar { it.uppercase(Locale.ROOT) })
                } else if (split[1].length == 2) {
                    region = Region(split[1].uppercase(Locale.ROOT))
                }
            } else if (split.size >= 3) {
                // With three or more parts, a four-letter third part means the lang-region-script
                // order that commandCode uses (en-us-latn gives region US, script Latn). Otherwise
                // the language-script-region order is assumed. Parts past the third are ignored.
                if (split[2].length == 4) {
                    region = Region(split[1].uppercase(Locale.ROOT))
                    script = Script(split[2].lowercase(Locale.ROOT).replaceFirstChar { it.uppercase(Locale.ROOT) })
                } else {
                    script = Script(split[1].lowercase(Locale.ROOT).replaceFirstChar { it.uppercase(Locale.ROOT) })
                    region = Region(split[2].uppercase(Locale.ROOT))
                }
            }
            return PELocale(lang, region, script)
        }

        /**
         * Method to handle converting an array of strings to an array of locales
         *
         * @param stringArr raw string array
         * @return array of locales
         */
        @JvmStatic
        fun fromStringArray(stringArr: List<String>): List<PELocale> {
            // Keeps the input order and size, and each string gets fromString's fallbacks.
            val ret = ArrayList<PELocale>(stringArr.size)
            for (str in stringArr) {
                ret.add(fromString(str))
            }
            return ret
        }

        @JvmStatic
        fun getTranslatedLocales(): List<PELocale> = arrayListOf(
                PELocale(Language.Arabic),
                PELocale(Language.Danish),
                PELocale(Language.German),
                PELocale(Language.German, Region.Switzerland),
                PELocale(Language.English, Region.UnitedStates),
                PELocale(Language.English, Region.Australia),
                PELocale(Language.English, Region.UnitedKingdom),
                PELocale(Language.English, Region.Ireland),
                PELocale(Language.English, Region.Singapore),
                PELocale(Language.Spanish),
                PELocale(Language.Finnish),
                PELocale(Language.French),
                PELocale(Language.French, Region.Canada),
                PELocale(Language.French,Region.Belgium),
                PELocale(Language.Norwegian),
                PELocale(Language.Dutch),
                PELocale(Language.Portuguese),
                PELocale(Language.Swedish),
                PELocale(Language.Chinese, Region.Unspecified, Script.SimplifiedChinese)
        ).also {
            // Mongolian and Gibberish are appended only when the application component is present
            // and reports an internal build. If get returns null, only the 19 base entries are
            // returned.
            ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.apply {
                if (isInternalBuild) {
                    it.add(PELocale(Language.Mongolian))
                    it.add(PELocale(Language.Gibberish))
                }
            }
        }

        @JvmStatic
        val translatedLocalesForDebug: List<PELocale>
            get() = getTranslatedLocales().map {
                // Entries without a region get UnitedStates; entries that already have a region
                // pass through unchanged.
                if (it.region == Region.Unspecified) {
                    PELocale(it.language, Region.UnitedStates, it.script)
                } else {
                    it
                }
            }
    }
}
