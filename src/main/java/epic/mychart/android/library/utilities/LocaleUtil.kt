package epic.mychart.android.library.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.telephony.PhoneNumberUtils
import android.text.Editable

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.locales.FormatterUtil
import com.brivitra.patientengagement.core.locales.Language
import com.brivitra.patientengagement.core.locales.LocaleSettings
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.locales.PreloginLocaleManager
import com.brivitra.patientengagement.core.utilities.StringUtils

import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * A helper class for managing locales.
 */
class LocaleUtil {
    companion object {
        const val STORED_PREFERRED_LOCALE_KEY = "STORED_PREFERRED_LOCALE#"

        /**
         * Overrides the current Locale. Set this to `null` to disable the override.
         *
         * @see [currentPELocale]
         */
        @JvmStatic
        var currentLocaleOverride: PELocale? = null

        /**
         * Attempts to override the Locale used by date/number/currency formatters.
         */
        @JvmStatic
        var formatterLocaleOverride: PELocale? = null

        /**
         * Gets the Locale which we use for commands.
         */
        @JvmStatic
        val commandLocale: PELocale
            get() = when {
                // Mongolian is never sent to commands as is; it is mapped to the Gibberish locale,
                // and every other locale passes through unchanged.
                currentPELocale.language == Language.Mongolian -> PELocale.Gibberish
                else -> currentPELocale
            }

        /**
         * Gets the current Locale based on the server's locale settings.
         */
        @JvmStatic
        val currentPELocale: PELocale get() {
            // Order of precedence: explicit override, then the current server only if it has
            // locale settings, then the cached server, then the prelogin locale.
            currentLocaleOverride?.let { return it }
            WebServer.currentServer?.takeIf(WebServer::hasLocaleSettings)?.let { return it.currentLocale }
            WebServer.getCachedServer()?.let { return it.currentLocale }
            return PreloginLocaleManager.preloginLocale
        }

        /**
         * Gets the current Locale based on the server's locale settings.
         */
        @JvmStatic
        val currentLocale: Locale
            get() = currentPELocale.toLocale()

        /**
         * Gets the Locale to be used when formatting dates, numbers, and currency amounts.
         */
        @JvmStatic
        val formatterLocale: PELocale get() {
            formatterLocaleOverride?.let { return it }

            // Starts from the branded or standard base locale, then lets the current or cached
            // server's formatter locale replace it when one exists.
            var locale = baseFormatterLocale

            val localeOverride = WebServer.currentServer ?: WebServer.getCachedServer()
            localeOverride?.formatterPELocale?.let { locale = it }

            // Locales needing Arabic handling format as English (GB) instead, and this result
            // skips the language merge below.
            if (FormatterUtil.needsArabicHandling(locale)) {
                return PELocale.EnglishGB
            }

            // Keeps the server's region but takes language and script from the current locale,
            // e.g. a French user on a US region server gets French language with US region.
            return formatterRegionWithCurrentLanguage(locale)
        }

        @JvmStatic
        fun getAllowedLocales(context: Context): List<PELocale> {
            // The cached server is used only in branded apps; a standard app with no current
            // server gets an empty list.
            WebServer.currentServer?.let { return it.getAllowedLocales(context) }
            if (MyChartManager.isBrandedApp()) {
                WebServer.getCachedServer()?.let { return it.getAllowedLocales(context) }
            }
            return ArrayList()
        }

        @JvmStatic
        fun match(context: Context, deviceLocales: List<PELocale>): PELocale {
            WebServer.currentServer?.let { return it.matchDeviceLocales(context, deviceLocales) }
            if (MyChartManager.isBrandedApp()) {
                WebServer.getCachedServer()?.let { return it.matchDeviceLocales(context, deviceLocales) }
            }
            // Without a usable server, matching falls back to the prelogin manager and ignores the
            // device locales passed in.
            return PreloginLocaleManager.match()
        }

        @JvmStatic
        fun formatNumber(phoneNumber: Editable): CharSequence? = PhoneNumberUtils.formatNumber(
            PhoneNumberUtils.normalizeNumber(phoneNumber.toString()),
            androidFormatterLocale.country
        )

        /**
         * The Locale used by currency formatters.
         */
        @JvmStatic
        val currencyFormatterLocale: PELocale get() {
            formatterLocaleOverride?.let { return it }
            // Unlike formatterLocale, no server formatter locale or Arabic substitution applies
            // here, so currency keeps the base region.
            return formatterRegionWithCurrentLanguage(baseFormatterLocale)
        }

        /**
         * Gets the [formatterLocale] as an Android [Locale].
         */
        @JvmStatic
        val androidFormatterLocale: Locale
            get() : Locale = formatterLocale.toLocale()

        /**
         * Gets the Default Locale for this server.
         */
        @JvmStatic
        val defaultLocale: PELocale get() {
            // Same fallback order as currentPELocale, but ends at English (US) instead of the
            // prelogin locale.
            WebServer.currentServer?.takeIf(WebServer::hasLocaleSettings)?.let { return it.defaultLocale }
            WebServer.getCachedServer()?.let { return it.defaultLocale }
            return PELocale.EnglishUS
        }

        /**
         * The current Locale as an Android [Locale], as [currentLocale].
         */
        @JvmStatic
        fun getLocale(): Locale = currentLocale

        /**
         * Whether amounts are formatted for the United States (the currency icons differ elsewhere).
         */
        @JvmStatic
        fun isUsLocale(): Boolean = Locale.US.country == androidFormatterLocale.country

        /**
         * The flag drawable of a country code (wp_flag_icon_<code>), or the "none" flag when there is none.
         */
        @JvmStatic
        fun getFlagResource(countryCode: String?): Int {
            if (StringUtils.isNullOrWhiteSpace(countryCode)) {
                return R.drawable.wp_flag_icon_none
            }
            return try {
                R.drawable::class.java.getField("wp_flag_icon_" + countryCode!!.lowercase(Locale.ROOT)).getInt(null)
            } catch (e: ReflectiveOperationException) {
                R.drawable.wp_flag_icon_none
            }
        }

        /**
         * Points the resources at the server's current locale, so its strings follow the server.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun applyServerLocale(server: WebServer, resources: Resources) {
            val configuration = Configuration(resources.configuration)
            configuration.setLocale(server.currentLocale.toLocale())
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }

        /**
         * The code of the [commandLocale], as commands take it.
         */
        @JvmStatic
        fun getLocaleCode(): String = commandLocale.commandCode

        /**
         * Whether the current Locale is other than the server's [defaultLocale].
         */
        @JvmStatic
        fun hasNonDefaultLocale(): Boolean = currentPELocale != defaultLocale

        /**
         * Gets the Locale Settings for this server. Only available in internal builds.
         */
        @JvmStatic
        val currentLocaleSettingsForDebug: LocaleSettings? get() =
            ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            )?.takeIf {
                // Null for non-internal builds or when the application component is unavailable.
                it.isInternalBuild
            }?.let {
                val currentServer = WebServer.currentServer?.takeIf(WebServer::hasLocaleSettings)
                if (currentServer != null) {
                    currentServer.localeSettings
                } else {
                    WebServer.getCachedServer()?.localeSettings
                }
            }

        /**
         * Gets the primary Locale for this server.
         */
        @JvmStatic
        val serverLocale: PELocale get() =
            WebServer.currentServer?.serverPrimaryLocale ?:
            WebServer.currentServer?.formatterLocale?.let {
                PELocale.fromString(it)
            } ?:
            PELocale.EnglishUS

        /**
         * Whether the month comes before the day in short month/date formats.
         */
        @JvmStatic
        val isOrderMonthWeekday: Boolean
            get() {
                val noOrderingLocales = listOf(
                    PELocale.ArabicAE,
                    PELocale.ArabicSA,
                    PELocale.ArabicLB
                )

                val currentLocale = currentPELocale

                // These Arabic locales always report false, before the date pattern is looked at.
                if (noOrderingLocales.contains(currentLocale)) {
                    return false
                }

                // Decides from the first letter of the short month/day pattern: "d" means day
                // first, while "m", any other letter, a blank pattern or a non-SimpleDateFormat
                // all give true.
                val df = DateUtil.getDateFormat(DateUtil.DateFormatStringType.MONTH_DATE_SHORT)
                (df as? SimpleDateFormat)?.toPattern()
                    ?.takeIf { !StringUtils.isNullOrWhiteSpace(it) }
                    ?.substring(0, 1)
                    ?.lowercase()
                    ?.let {
                        return when (it) {
                            "m" -> true
                            "d" -> false
                            else -> true
                        }
                    }

                return true
            }

        /**
         * Gets the Locale used for date/number/currency formatting given a server Formatter Locale.
         */
        private fun formatterRegionWithCurrentLanguage(locale: PELocale): PELocale
                = PELocale(currentPELocale.language, locale.region, currentPELocale.script)

        /**
         * Gets the Locale to use for date/number/currency formatting, not accounting for overrides.
         */
        private val baseFormatterLocale: PELocale get() =
            when {
                // Branded apps fall back to the cached server and then English (US); standard apps
                // skip the cached server and fall back to the prelogin locale.
                MyChartManager.isBrandedApp() -> getBaseFormatterLocaleForBrandedApp()
                else -> getBaseFormatterLocaleForStandardApp()
            }

        /**
         * Gets the Locale to use for date/number/currency formatting for a branded app.
         */
        private fun getBaseFormatterLocaleForBrandedApp(): PELocale =
            WebServer.currentServer?.serverPrimaryLocale ?:
            WebServer.getCachedServer()?.serverPrimaryLocale ?:
            PELocale.EnglishUS

        /**
         * Gets the Locale to use for date/number/currency formatting for a standard app.
         */
        private fun getBaseFormatterLocaleForStandardApp(): PELocale =
            WebServer.currentServer?.serverPrimaryLocale ?:
            WebServer.currentServer?.let { PELocale.fromString(it.formatterLocale) } ?:
            PreloginLocaleManager.preloginLocale
    }

    class LocaleSwitchReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // When the system locale sync reports true, the core locale switch handling is
            // skipped.
            if (SystemLocaleSync.syncSystemLocale(context)) {
                return
            }

            com.brivitra.patientengagement.core.utilities.LocaleUtil.handleLocaleSwitch(context)
        }
    }
}
