/*
 * Builds OrganizationLogin objects and fills them with login configuration and branding, first
 * from the local cache and then from remote sources. getOrganizationLoginInstance applies cached
 * data synchronously and then hands off to the login's own remote loading. loadOrgData picks one
 * of two config sources based on the phonebook entry: the prelogin InFo endpoint, which may carry
 * theme data, or a login config XML file. Theme data missing from the config is fetched through
 * loadLegacyThemeData. Successful steps store their result with OrganizationLoginCacheUtil and
 * then call the listener with the same login, so one load can call the listener more than once.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.login.models.GetLoginInformationResponse
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme

class OrganizationLoginLoader {
    companion object {
        /**
         * Fetches the legacy theme through the hosting application when the phonebook entry has a
         * non-blank branding URL. Without a URL, it marks branding as loaded and notifies at once.
         * If the hosting application is absent or the theme fails to load, neither the flag nor
         * the listener is touched.
         */
        private fun loadLegacyThemeData(
            context: Context,
            login: OrganizationLogin,
            language: String,
            listener: IOrganizationUpdateListener
        ) {
            val websiteBrandingUrl: String? = login.getPhonebookEntry().getWebsiteBrandingUrl()
            if (websiteBrandingUrl != null && !websiteBrandingUrl.isBlank()) {
                val application: IAuthenticationComponentHostingApplication? = IAuthenticationComponentHostingApplication.getInstance()
                if (application != null) {
                    application.loadLegacyThemeForServer(
                        login.getPhonebookEntry(),
                        true,
                        language,
                        object: IAuthenticationComponentHostingApplication.IThemeListener {
                            override fun onThemeLoaded(theme: IPETheme) {
                                // The theme is cached before it is applied, so the next
                                // getOrganizationLoginInstance call can show it from the cache.
                                OrganizationLoginCacheUtil.storeLoginThemeIntoCache(context, login, language, theme)
                                login.applyTheme(context, theme)
                                login.setHasBrandingData(true)
                                listener.onOrgUpdated(login)
                            }

                            override fun onThemeFailed() { }
                        }
                    )
                }
            } else {
                // Branding counts as loaded here even though no theme exists, so hasBrandingData
                // being true does not mean a theme was applied.
                OrganizationLoginCacheUtil.storeLoginThemeIntoCache(context, login, language, null)
                login.setHasBrandingData(true)
                listener.onOrgUpdated(login)
            }
        }

        /**
         * Returns a login immediately, built only from cached data, and leaves fresher data to
         * arrive later through listener.
         */
        fun getOrganizationLoginInstance(
            context: Context,
            phonebook: IPEPhonebookEntry,
            language: String,
            listener: IOrganizationUpdateListener
        ): OrganizationLogin {
            val login = OrganizationLogin(phonebook, false)

            // First, attempt to get config data from cache
            val loginConfig: GetLoginInformationResponse? =
                OrganizationLoginCacheUtil.getLoginConfigFromCache(context, login, language)
            // A cached InFo config takes priority. The XML config is used only when no InFo
            // response is cached, and if neither exists the login starts with no config.
            if (loginConfig == null) {
                val configFile: LoginConfigurationFile? =
                    OrganizationLoginCacheUtil.getLoginConfigXMLFromCache(context, login)
                if (configFile != null) {
                    login.applyConfig(configFile, language)
                }
            } else {
                login.applyConfig(context, loginConfig, language)
            }

            // A cached theme is applied only when the cached InFo response carries no theme of its
            // own, so a cached legacy theme cannot override InFo theme data.
            if (loginConfig == null || !loginConfig.hasThemeData()) {
                // Load theme data from cache (only if the theme data is not given via InFo call)
                val loginTheme: IPETheme? = OrganizationLoginCacheUtil.getLoginThemeFromCache(context, login, language)
                if (loginTheme != null) {
                    login.applyTheme(context, loginTheme)
                }
            }

            // Load remote resources to refresh config data and theme data
            login.loadRemoteResources(context, language, listener)

            return login
        }

        /**
         * Refreshes config and branding for login from the network. It uses the prelogin InFo
         * endpoint when the phonebook entry has a prelogin build, and the XML config file
         * otherwise.
         */
        fun loadOrgData(
            context: Context,
            login: OrganizationLogin,
            language: String,
            listener: IOrganizationUpdateListener
        ) {
            if (login.getPhonebookEntry().hasPreloginBuild()) {
                // If the InFo call fails, only the legacy theme is attempted, and the config flag
                // stays unset.
                URLConfigurationWebServiceAPI.loadConfigFileFromIC(
                    login.getPhonebookEntry().getUrl(),
                    login.getPhonebookEntry().getWebsiteName(),
                    { response ->
                        OrganizationLoginCacheUtil.storeLoginConfigIntoCache(context, login, language, response)
                        // The response is cached first and then applied; applying resets earlier
                        // banner and feature data before filling it again.
                        login.applyConfig(context, response, language)
                        login.setHasConfigData(true)

                        // An InFo response with theme data has already themed the login in
                        // applyConfig. Without theme data, the legacy theme is requested, and its
                        // success calls the listener a second time.
                        if (!response.hasThemeData()) {
                            loadLegacyThemeData(context, login, language, listener)
                        } else {
                            login.setHasBrandingData(true)
                        }

                        listener.onOrgUpdated(login)
                    },
                    { loadLegacyThemeData(context, login, language, listener) }
                )
            } else {
                val loginConfigUrl: String? = login.getPhonebookEntry().getLoginConfigFileUrl()
                if (loginConfigUrl != null && !loginConfigUrl.isBlank()) {
                    // Loads the XML file. On failure nothing is cached or flagged, so the login
                    // keeps whatever cached config it already had.
                    URLConfigurationWebServiceAPI.loadConfigFile(
                        login.getPhonebookEntry().getLoginConfigFileUrl() ?: "",
                        object: URLConfigurationWebServiceAPI.ILoadingListener {
                            override fun onSuccess(configFile: LoginConfigurationFile) {
                                OrganizationLoginCacheUtil.storeLoginConfigXMLIntoCache(context, login, configFile)
                                login.applyConfig(configFile, language)
                                login.setHasConfigData(true)
                                listener.onOrgUpdated(login)
                            }

                            override fun onFailure() { }
                        }
                    )
                } else {
                    // No remote config file is available.
                    login.clearConfig()
                    // Null is stored in both the InFo and the XML cache slots, matching the
                    // cleared in-memory config.
                    OrganizationLoginCacheUtil.storeLoginConfigIntoCache(context, login, language, null)
                    OrganizationLoginCacheUtil.storeLoginConfigXMLIntoCache(context, login, null)
                    login.setHasConfigData(true)
                    listener.onOrgUpdated(login)
                }

                // This call follows the config request rather than sitting in its callback, so on
                // this path the theme is requested whatever the config outcome.
                loadLegacyThemeData(context, login, language, listener)
            }
        }
    }
}
