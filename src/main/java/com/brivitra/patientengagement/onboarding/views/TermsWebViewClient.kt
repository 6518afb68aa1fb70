/*
 * Web view client for the terms page. It mirrors page loading into the view's isLoadingComplete
 * flag and sends http and https links to an external activity.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.webview.CoreWebViewClient

// Tracks the loading state of the terms page and opens http(s) links outside the app.
internal class TermsWebViewClient(val view: OrgTermsConditionsView, val webView: WebView) : CoreWebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        // The instrumentation agent is told first, then the base handling runs, and only then is
        // loading marked complete, which hides the spinner.
        InstrumentationCallbacks.onPageFinishedCalled(this, view, url)
        super.onPageFinished(view, url)
        this.view.isLoadingComplete.value = true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Each new page load makes the background transparent, hides the vertical scrollbar and
        // clears the loading flag, so the spinner shows again.
        webView.setBackgroundColor(Color.Transparent.toArgb())
        webView.isVerticalScrollBarEnabled = false
        this.view.isLoadingComplete.value = false
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // If the request is null, toString gives "null", which fails the scheme check below.
        val url = request?.url.toString()
        var urlLoadResult = true
        if(url.isNotEmpty() && (url.startsWith("http://") || url.startsWith("https://"))) {
            val intent = Intent(Intent.ACTION_VIEW, request?.url)
            this.view.startActivity(intent)
            urlLoadResult = true
        }
        return urlLoadResult
    }

}
