/*
 * Routes each URL the web view tries to open to the adapter's onClicked and returns true, so the
 * web view never loads it itself. Safe Browsing hits send the user back to safety.
 */
package edu.alrizo.alrizo.ui.patient

import android.webkit.SafeBrowsingResponse
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.webkit.WebViewFeature

class HomeAdapterAppointmentsSectionViewHolderBindClosure3x2(private val adapter: HomeAdapter) : WebViewClient() {
    override fun onSafeBrowsingHit(
        view: WebView,
        request: WebResourceRequest,
        threatType: Int,
        callback: SafeBrowsingResponse?
    ) {
        // When the back-to-safety response is supported it is sent with true, asking for the hit
        // to be reported; otherwise the platform default runs.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_RESPONSE_BACK_TO_SAFETY)) {
            callback?.backToSafety(true)
        } else {
            super.onSafeBrowsingHit(view, request, threatType, callback)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        url?.let {
            adapter.onClicked(it)
        }
        return true
    }
}
