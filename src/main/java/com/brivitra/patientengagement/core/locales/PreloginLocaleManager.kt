/*
 * Picks the locale used before login and keeps it in a companion-level cache. The getter fills the
 * cache on its first read. updatePreloginLocale prefers an application override; otherwise it
 * takes the first device locale that has app strings, falling back to EnglishUS. The cache changes
 * only when updatePreloginLocale is called again.
 */
package com.brivitra.patientengagement.core.locales

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

/**
 * Determines and caches the locale used before login
 */
class PreloginLocaleManager {
    companion object {
        /**
         * Null until the first read of preloginLocale or the first call to updatePreloginLocale.
         */
        private var cachedPreloginLocale: PELocale? = null

        val preloginLocale: PELocale
            get() {
                if (cachedPreloginLocale == null) {
                    updatePreloginLocale()
                }
                return cachedPreloginLocale ?: PELocale.EnglishUS
            }

        fun match(): PELocale {
            // Device locales are tried in the order readLocales returns them, so the earliest one
            // with strings wins.
            return AndroidDeviceLocaleSettings().readLocales().firstOrNull {
                it.hasMobileStrings
            } ?: PELocale.EnglishUS
        }

        @JvmStatic
        fun updatePreloginLocale() {
            // A non-null override wins and skips device matching. With no component, or no
            // override, match() is used.
            ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.let {
                val localeOverride = it.currentLocaleOverride
                if (localeOverride != null) {
                    cachedPreloginLocale = localeOverride
                    return
                }
            }
            cachedPreloginLocale = match()
        }
    }
}
