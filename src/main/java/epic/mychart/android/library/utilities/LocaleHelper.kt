/*
 * Keeps the app's locale in line with what the current organization allows. A per-organization
 * choice is saved with storeLocale under a key ending in the org ID. applyStoredLocale later
 * checks that choice against the web server's allowed locales and applies it through
 * AppCompatDelegate. If the choice is no longer allowed, it is removed and the user is told. Each
 * path is gated by isLanguagePickerEnabled. syncSystemLocale instead works on the platform
 * LocaleManager.
 */
package epic.mychart.android.library.utilities

import android.app.LocaleManager
import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.utilities.guard
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer

class LocaleHelper {
    companion object LocaleSettings2 {

        @JvmStatic
        fun applyStoredLocale(context: Context, phonebook: IPEPhonebookEntry) {
            // Entries that are not a WebServer, or a disabled picker, leave the application locale
            // untouched.
            if (guard(isLanguagePickerEnabled(context)) != null || phonebook !is WebServer) return

            val webServer = phonebook as WebServer
            val allowedLocales = webServer.getAllowedLocales(context)
            // The key is per organization, so org ID "ABC" reads "STORED_PREFERRED_LOCALE#ABC".
            // The null default means no saved choice, which leads to the reset at 318.
            val storedLocale = AppPreferences.getString("STORED_PREFERRED_LOCALE#${webServer.getOrgId()}", null)
            if (storedLocale != null) {
                // The stored code is compared as a PELocale against the server's allowed list. On
                // this branch the saved value is deleted, so a locale the server has dropped is
                // not applied again on the next launch.
                if (guard(allowedLocales.contains(PELocale.fromString(storedLocale))) != null) {
                    clearStoredLocale(context, webServer.getOrgId())
                    showLocaleNotAllowedToast(context)
                    return
                } else {
                    // The stored string is passed as-is as a language-tag list.
                    val localeList = LocaleListCompat.forLanguageTags(storedLocale)
                    AppCompatDelegate.setApplicationLocales(localeList)
                }
            } else {
                resetApplicationLocale(context)
            }
        }

        /**
         * Deletes the preference and then resets, so the saved choice and the live app locale go
         * back to the default together.
         */
        fun clearStoredLocale(context: Context, orgId: String) {
            AppPreferences.remove("STORED_PREFERRED_LOCALE#$orgId")
            resetApplicationLocale(context)
        }

        fun storeLocale(orgId: String, localeCode: String) {
            AppPreferences.putString("STORED_PREFERRED_LOCALE#$orgId", localeCode)
        }

        fun showLocaleNotAllowedToast(context: Context) {
            val message = context.getString(R.string.wp_language_picker_stored_locale_no_longer_allowed_notification)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }

        /**
         * Below API 33 the picker is always off. Self-submitted apps follow their branding flag,
         * and all other apps have it on from API 33.
         */
        fun isLanguagePickerEnabled(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                false
            } else if (MyChartManager.isSelfSubmittedApp()) {
                context.resources.getBoolean(R.bool.Branding_Show_Language_Picker)
            } else {
                true
            }
        }

        @JvmStatic
        fun hasMultipleAllowedLocales(context: Context): Boolean {
            if (!isLanguagePickerEnabled(context)) return false

            val allowedLocales = LocaleUtil.getAllowedLocales(context)
            // Exactly one allowed locale gives false, since there is nothing to pick between.
            return allowedLocales.count() > 1
        }

        fun resetApplicationLocale(context: Context) {
            if (guard(isLanguagePickerEnabled(context)) != null) {
                return
            }
            // An empty list makes AppCompat fall back to the system locale.
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        }

        /**
         * Syncs the system's application locale with the best allowed match for it.
         * Returns true if the locale was set.
         */
        @JvmStatic
        fun syncSystemLocale(context: Context): Boolean {
            val brandedApp = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            if(brandedApp != null) {
                // Only branded apps sync: a standard app has no allowed locales before an org is
                // chosen, so its locale is left as the system set it.
                if(guard(brandedApp.isBrandedApp) != null) {
                    return false
                }
            }
            if (guard(isLanguagePickerEnabled(context)) != null) {
                return false
            }
            // This also keeps the LocaleManager calls below, which need API 33, from running on
            // older versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return false
            }
            // Only the first per-app locale is used. A null here skips matching and ends at the
            // final false.
            val systemLocale = context.getSystemService(LocaleManager::class.java).applicationLocales.get(0)
            if(systemLocale != null) {
                val mainAllowedLocale = PELocale.fromLocale(systemLocale)
                val allowedLocales = LocaleUtil.getAllowedLocales(context)
                // A system locale already in the allowed list is left as is and false is returned.
                if (guard(!allowedLocales.contains(mainAllowedLocale)) != null) {
                    return false
                }
                // Matching a one-item list picks the allowed locale that fits best. The result is
                // written straight to LocaleManager as a single-locale list, not through
                // AppCompatDelegate.
                val bestMatchLocale = LocaleUtil.match(context, listOf(mainAllowedLocale));
                context.getSystemService(LocaleManager::class.java)
                    .applicationLocales = LocaleList(bestMatchLocale.toLocale());
                return true
            }
            return false
        }
    }
}
