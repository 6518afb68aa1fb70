/*
 * Builds a theme from a phonebook entry's Interconnect configuration and passes it to the
 * callback. The callback gets null if the fetch fails, the response has no theme data, the theme
 * settings are null or refApi is unset.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.LocaleUtil

object AuthenticationThemeLoader {
    @JvmStatic
    fun loadThemeFromInterconnect(webServer: IPEPhonebookEntry, result: (IPETheme?) -> Unit) {
        URLConfigurationWebServiceAPI.loadConfigFileFromIC(webServer.url, webServer.websiteName, success@ { loginInformationResponse ->
            if (!loginInformationResponse.hasThemeData()) {
                result(null)
                return@success
            }

            // The theme is built for the current locale's language code under the "default" name.
            val theme = loginInformationResponse.themeSettings?.let { themeSettings ->
                refApi?.getMyChartTheme(LocaleUtil.currentPELocale().language.code, themeSettings, "default", true, webServer)
            }
            result(theme)
        }, { result(null) })
    }
}
