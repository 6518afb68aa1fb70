package edu.alrizo.alrizo.ui.gdpr

import android.app.Application

/**
 * Decides from the device's locale list alone, with no network or location lookup, whether the
 * user is treated as being in the EEA.
 */
object GDPRUtils {

    fun isEEUUser(context: Application): Boolean {
        // Only the first locale is read; an empty locale list would make get(0) return null and
        // throw here.
        val country = context.resources.configuration.locales.get(0).country.lowercase()
        val language = context.resources.configuration.locales.get(0).language
        // Counts every configured locale; only the Spanish branch uses it.
        val size = context.resources.configuration.locales.size()

        // The primary locale's language decides; its country narrows it where the language is also spoken elsewhere
        when (language) {
            "bg",
            "cs",
            "da",
            "el",
            "et",
            "hr",
            "hu",
            "lt",
            "lv",
            "pl",
            "ro",
            "sk",
            "sl",
            "fi",
            "mt",
            "nb",
            "nn",
            "no",
            "is",
            "zh"
            ->
                return true

            // DE
            "de" ->
                when (country) {
                    "li", "ch" -> return false
                    else -> return true // Should be true by default
                }

            // FR
            "fr" -> {
                // French counts unless the country is Switzerland or Canada, so a bare "fr" with
                // no country returns true.
                when (country) {
                    "ch", // Switzerland
                    "ca" //Canada
                    -> return false

                    else -> return true // Should be true by default
                }
            }

            // EN
            "en" ->
                return when (country) {
                    "ie" -> true
                    "gb" -> true
                    "sg" -> true

                    // All others return false
                    else -> false
                }

            // IT (Italian)
            "it" -> {
                // Italian counts everywhere except Switzerland, including locales with no country
                // set.
                return when (country) {
                    "ch" -> false
                    else -> true // Should be true by default
                }
            }

            // ES (Spanish)
            "es" -> {
                // Spanish with a country other than Spain, e.g. "es-MX", returns true only when
                // exactly two locales are configured; a single "es-MX" returns false.
                return when (country) {
                    "es" ->
                        true

                    // Other countries count only when exactly two locales are configured
                    else -> size == 2
                }
            }

            // GA (GAEILGE - Irish)
            "ga" -> {
                // Irish counts only with country "ie"; a bare "ga" returns false.
                return when (country) {
                    "ie" -> true
                    else -> false
                }
            }

            // NL
            "nl" -> {
                return true
            }

            // PT (Portuguese)
            "pt" -> {
                return true
            }

            // RM (Romansh)
            "rm" -> {
                return false
            }

            // SV (Swedish)
            "sv" -> {
                return true
            }

            // All others return false
            else -> return false
        }
    }
}
