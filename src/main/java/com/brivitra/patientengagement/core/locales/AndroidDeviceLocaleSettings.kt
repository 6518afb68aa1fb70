/*
 * Reports the device's preferred locales as PELocale values, parsed from a comma-separated
 * language tag string cached process-wide in the companion object. The cache is filled on first
 * read and changes only when updateUserPreferredLanguages is called again.
 */
package com.brivitra.patientengagement.core.locales

import android.os.LocaleList

class AndroidDeviceLocaleSettings : DeviceLocaleSourceReader {

    override fun readLocales(): List<PELocale> {
        val result = mutableListOf<PELocale>()
        // An empty LocaleList gives "", which splits into one empty tag that parsing skips, so the
        // result is then empty.
        for (languageTag in getUserPreferredLanguages().split(",")) {
            val locale = parseAndroidLocaleString(languageTag)
            locale?.let {
                result.add(it)
            }
        }

        return result
    }

    private fun parseAndroidLocaleString(androidLocaleString: String): PELocale? {
        if (androidLocaleString.isEmpty()) {
            return null
        }

        return PELocale.fromString(androidLocaleString)
    }

    companion object {
        private var cachedUserPreferredLanguages: String? = null;

        fun updateUserPreferredLanguages() {
            cachedUserPreferredLanguages = LocaleList.getDefault().toLanguageTags()
        }

        @JvmStatic
        fun getUserPreferredLanguages(): String {
            if (cachedUserPreferredLanguages == null) {
                updateUserPreferredLanguages()
            }
            return cachedUserPreferredLanguages ?: ""
        }
    }
}
