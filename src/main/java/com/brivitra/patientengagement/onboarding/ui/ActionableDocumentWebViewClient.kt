package com.brivitra.patientengagement.onboarding.ui

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import com.brivitra.patientengagement.core.webview.CoreWebViewClient

/**
 * View client of the web view, used to show a loading indicator while the web view
 * is loading a page.
 *
 * @param isLoading The mutable state of a boolean that declares whether the web view is loading or not.
 *
 * @hide
 */
internal class ActionableDocumentWebViewClient(private val isLoading: MutableState<Boolean>) : CoreWebViewClient() {
    override fun onPageFinished(
        view: WebView?,
        url: String?
    ) {
        super.onPageFinished(view, url)
        // Hides the spinner once a page finishes, including a page that ended in an error.
        isLoading.value = false
    }

    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {
        super.onPageStarted(view, url, favicon)
        // Shows the spinner again on each new navigation inside the web view, not only the first
        // load.
        isLoading.value = true
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
    }
}
