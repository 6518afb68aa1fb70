/*
 * Names each web session mode with its mode string, the last URL path segments that mark it and
 * the segments to skip. Modes allowed to cache share one map of direct URLs, keyed by mode string.
 */
package com.brivitra.patientengagement.core.mychartweb

enum class WebSessionMode(val mode: String, val lastPathSegments: Array<String>, private val canCacheDirectUrl: Boolean, vararg ignoreSegments: String) {
    INIT_MODE("keepalive", arrayOf("inside.asp", "keepalive"), false, "communityCookieCheck.asp", "mobilepassthrough", "dojump"),
    LOGOUT("logout", arrayOf("default.asp", "login"), false, "bye.asp"),
    KEEP_ALIVE("keepalive", arrayOf("keepalive"), true),
    KEEP_ALIVE_ASP("keepaliveasp", arrayOf("keepalive.asp"), true),
    PROXY_SWITCH("proxyswitch", arrayOf("inside.asp", "keepalive"), false, "communityCookieCheck.asp", "mobilepassthrough", "dojump");

    val ignorePathSegments: Set<String> = ignoreSegments.toSet()

    companion object {
        // Cached direct URLs, keyed by mode name.
        private val _cachedDirectUrls = HashMap<String, String>()

        @JvmStatic
        fun clearCachedDirectUrls() {
            _cachedDirectUrls.clear()
        }
    }

    fun cacheDirectUrl(url: String) {
        // Only KEEP_ALIVE and KEEP_ALIVE_ASP are built with true, so other modes never write here.
        if (canCacheDirectUrl) {
            _cachedDirectUrls[mode] = url
        }
    }

    /**
     * INIT_MODE shares the key "keepalive" with KEEP_ALIVE, so it reads KEEP_ALIVE's stored URL;
     * the result is null when nothing is stored.
     */
    val cachedRedirectURL: String?
        get() = _cachedDirectUrls[mode]

    val isKeepAlive: Boolean get() = this == KEEP_ALIVE || this == KEEP_ALIVE_ASP
}
