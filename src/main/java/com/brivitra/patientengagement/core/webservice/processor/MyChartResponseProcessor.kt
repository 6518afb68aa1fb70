/*
 * Base for response processors that read session headers from a response header map. A new token
 * header is handed to the current user on the main thread, and a separate helper pulls the
 * session-affinity cookie out of the cookie headers. DataResponseProcessor runs the token handling
 * before returning its body.
 */
package com.brivitra.patientengagement.core.webservice.processor

import android.os.Handler
import android.os.Looper
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.annotation.TokenType

abstract class MyChartResponseProcessor<T>(private var _context: UserContext? = null): IWebResponseProcessor<T> {
    companion object {
        private const val NEW_TOKEN_HEADER_KEY = "X-Epic-Authenticator"

        private const val COOKIE_HEADER_KEY = "Set-Cookie"
        private const val SESSION_AFFINITY_COOKIE_KEY = "MyChartAffinity"
    }

    private fun getNewAuthenticationToken(headerMap: Map<String, List<String>>?): String? {
        // The token header is looked up by exact key, unlike the case-insensitive cookie search,
        // and only its first value is used.
        if (headerMap == null || !headerMap.contains(NEW_TOKEN_HEADER_KEY)) {
            return null
        }
        val headerValue = headerMap[NEW_TOKEN_HEADER_KEY]
        if (headerValue.isNullOrEmpty()) {
            return null
        }
        return headerValue[0]
    }

    fun getSessionAffinityCookie(headerMap: Map<String, List<String>>?): String? {
        if (headerMap.isNullOrEmpty()) {
            return null
        }

        val entry = headerMap.entries.firstOrNull {
            it.key.equals(COOKIE_HEADER_KEY, ignoreCase = true)
        } ?: return null

        // Each cookie header value is split on both commas and semicolons, so cookies and their
        // attributes become separate trimmed pieces; for example "a=1; Path=/, b=2" yields "a=1",
        // "Path=/" and "b=2".
        val cookies = entry.value.flatMap { header ->
            header.split(",").flatMap {
                it.split(";")
            }
        }.map { it.trim() }

        // The whole "name=value" piece is returned, not just the value; the name only has to
        // contain the affinity key, ignoring case.
        return cookies.firstOrNull {
            val name = it.split("=").firstOrNull()
            name?.contains(SESSION_AFFINITY_COOKIE_KEY, ignoreCase = true) == true
        }
    }

    fun handleMyChartHeaders(headers: Map<String, List<String>>?) {
        // Handle new auth headers
        val newAuthToken = getNewAuthenticationToken(headers)
        // Blank tokens are ignored, and so is any token when there is no user; the user is checked
        // again when the posted block runs.
        if (!StringUtils.isNullOrWhiteSpace(newAuthToken) && _context?.user != null){
            // Run on main thread
            Handler(Looper.getMainLooper()).post {
                _context?.user?.setToken(newAuthToken!!, TokenType.MyChartLegacyTicket)
            }
        }
    }

    // region -- delegates
    interface IResponseHeaderListener {
        fun setSessionAffinityCookie(cookie: String?)
    }
    // endregion
}
