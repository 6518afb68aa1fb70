/*
 * Makes a web view crash by loading a crash URL, and decides whether a requested URL should
 * trigger that: only one exact trigger URL, and only in internal builds.
 */
package com.brivitra.patientengagement.core.webview

import android.webkit.WebView
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

object WebViewCrasher {
    private const val CRASH_URL = "chrome://crash"
    private const val EPIC_CRASH_URL = "epichttp://trigger-web-view-crash"

    @JvmStatic
    fun crashWebView(webView: WebView) {
        webView.loadUrl(CRASH_URL)
    }

    @JvmStatic
    fun shouldCrashWebView(url: String): Boolean {
        val appAPI = ComponentAPIProvider.get(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        )
        // A missing application API is treated as a non-internal build, so the answer is false.
        return if (appAPI != null && appAPI.isInternalBuild) {
            url == EPIC_CRASH_URL
        } else {
            false
        }
    }
}
