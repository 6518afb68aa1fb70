package com.brivitra.patientengagement.authentication.login.utilities

import android.annotation.SuppressLint
import android.content.Context

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.login.models.GetLoginInformationResponse
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils

import java.io.ByteArrayInputStream

/**
 * A utility class designed to help with reading/writing login info
 * and login theme from/into the cache.
 */
class OrganizationLoginCacheUtil {
    /**
     * All entries share one private preferences file. The keys are the constant prefix followed by
     * the org ID and, where used, the language. For example, org "123" and language "en" give the
     * key "OrganizationLoginLoader.OrgLoginConfigCacheKey123en".
     */
    companion object {
        private const val ORG_DATA_CACHE = "OrganizationLoginLoader.OrgCache"
        private const val ORG_LOGIN_CONFIG_CACHE_KEY = "OrganizationLoginLoader.OrgLoginConfigCacheKey"
        private const val ORG_LOGIN_CONFIG_XML_CACHE_KEY = "OrganizationLoginLoader.OrgLoginConfigXMLCacheKey"
        private const val ORG_LOGIN_THEME_CACHE_KEY = "OrganizationLoginLoader.OrgLoginThemeCacheKey"

        /**
         * The parts are joined with no separator, so two different org and language pairs can
         * produce the same key, for example "12"+"3en" and "123"+"en".
         */
        private fun getOrgLoginConfigCacheKey(appId: String, language: String) : String {
            return ORG_LOGIN_CONFIG_CACHE_KEY + appId + language
        }

        /**
         * The XML key has no language part, so one cached XML is shared across all languages of an
         * org.
         */
        private fun getOrgLoginConfigXMLCacheKey(appId: String) : String {
            return ORG_LOGIN_CONFIG_XML_CACHE_KEY + appId
        }

        private fun getOrgLoginThemeCacheKey(appId: String, language: String) : String {
            return ORG_LOGIN_THEME_CACHE_KEY + appId + language
        }

        /**
         * Gets the login configuration for the specified organization and language from the cache.
         * Note that learn more information XML is not included in this.
         *
         * @param context Context.
         * @param org The target organization.
         * @param language The current cache language.
         *
         * @return Cached login configuration if it exists. Otherwise null.
         */
        fun getLoginConfigFromCache(context: Context, org: OrganizationLogin, language: String) : GetLoginInformationResponse? {
            val cache = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE)
            val key = getOrgLoginConfigCacheKey(org.orgId, language)
            val cachedGson = cache.getString(key, null)
            // A blank or whitespace-only string is treated as a cache miss, the same as an absent
            // key.
            return if (StringUtils.isNullOrWhiteSpace(cachedGson)) {
                null
            } else {
                // Gson may throw on malformed JSON. Nothing here catches that, so the exception
                // reaches the caller.
                GsonUtil.getGson().fromJson(cachedGson, GetLoginInformationResponse::class.java)
            }
        }

        /**
         * Gets the login learn more information configuration XML for the specified organization from the cache.
         *
         * @param context Context.
         * @param org The target organization.
         *
         * @return Cached login configuration XML if it exists. Otherwise null.
         */
        fun getLoginConfigXMLFromCache(context: Context, org: OrganizationLogin) : LoginConfigurationFile? {
            val cache = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE)
            val key = getOrgLoginConfigXMLCacheKey(org.orgId)
            val cachedString = cache.getString(key, null)
            return if (StringUtils.isNullOrWhiteSpace(cachedString)) {
                null
            } else {
                // The platform default charset is used for the bytes. The null second argument is
                // passed straight to the processor.
                ConfigurationFileProcessor().getResponse(ByteArrayInputStream(cachedString!!.toByteArray()), null)
            }
        }

        /**
         * Gets the login theme for the specified theme and organization from the cache.
         *
         * @param context Context.
         * @param org The target organization.
         * @param language The current cache language.
         *
         * @return Cached login theme if it exists. Otherwise null.
         */
        fun getLoginThemeFromCache(context: Context, org: OrganizationLogin, language: String) : IPETheme? {
            val cache = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE)
            val key = getOrgLoginThemeCacheKey(org.orgId, language)
            val cachedString = cache.getString(key, null)
            return if (StringUtils.isNullOrWhiteSpace(cachedString)) {
                null
            } else {
                // This returns null when no hosting application instance is registered, even if a
                // cached string exists.
                IAuthenticationComponentHostingApplication.getInstance()?.convertLegacyCacheStringToTheme(cachedString)
            }
        }

        /**
         * Write login config information into the cache.
         *
         * @param context Context.
         * @param org The target organization.
         * @param language The current cache language.
         * @param loginConfig Login config response object to write into the cache.
         */
        @SuppressLint("ApplySharedPref")
        fun storeLoginConfigIntoCache(context: Context, org: OrganizationLogin, language: String, loginConfig: GetLoginInformationResponse?) {
            val cache = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE)
            cache.edit().apply {
                // A null config removes the entry, so a later read returns null instead of stale
                // data.
                if (loginConfig == null) {
                    remove(getOrgLoginConfigCacheKey(org.orgId, language))
                } else {
                    putString(getOrgLoginConfigCacheKey(org.orgId, language), GsonUtil.getGson().toJson(loginConfig))
                }
            }.commit()
        }

        /**
         * Write login learn more info configuration XML into the cache.
         *
         * @param context Context.
         * @param org The target organization.
         * @param configXML Learn more info configuration XML to write into the cache.
         */
        @SuppressLint("ApplySharedPref")
        fun storeLoginConfigXMLIntoCache(context: Context, org: OrganizationLogin, configXML: LoginConfigurationFile?) {
            val cache = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE)
            cache.edit().apply {
                if (configXML == null) {
                    remove(getOrgLoginConfigXMLCacheKey(org.orgId))
                } else {
                    putString(getOrgLoginConfigXMLCacheKey(org.orgId), configXML.cacheString)
                }
            }.commit()
        }

        /**
         * Write theme into the cache.
         *
         * @param context Context.
         * @param org The target organization.
         * @param language The current cache language.
         * @param loginTheme Theme to write into the cache.
         */
        @SuppressLint("ApplySharedPref")
        fun storeLoginThemeIntoCache(context: Context, org: OrganizationLogin, language: String, loginTheme: IPETheme?) {
            val cache = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE)
            cache.edit().apply {
                if (loginTheme == null) {
                    remove(getOrgLoginThemeCacheKey(org.orgId, language))
                } else {
                    // If no hosting application exists, this string is null. putString with null
                    // then removes the key, so the theme ends up uncached.
                    val themeCacheString = IAuthenticationComponentHostingApplication.getInstance()?.getLegacyCacheStringForTheme(loginTheme)

                    putString(getOrgLoginThemeCacheKey(org.orgId, language), themeCacheString)
                }
            }.commit()
        }
    }
}
