/*
 * Extension functions give MyChartWebViewFragment its download handling and back navigation.
 * initializeDownloadManager must run first: it stores a CoreWebViewDownloadManager in
 * downloadManager, with onDownloadComplete as its callback, and registers onDownloadStart as the
 * WebView's download listener. onDownloadStart sets _isDownloadingFile, shows the loading view,
 * then checks the URL (or a blob's origin) against allowedHosts to pick a route. tryGoBack asks
 * the page's JavaScript interface, when there is one, which in-page back action applies before
 * using WebView history.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.extensions.uri.getBlobOriginUri
import com.brivitra.patientengagement.core.extensions.uri.isBlobUri
import com.brivitra.patientengagement.core.file.FileViewActivity
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun MyChartWebViewFragment.initializeDownloadManager(context: Context, webView: WebView) {
    downloadManager = CoreWebViewDownloadManager(
        webView,
        context,
        this,
        this,
        this::onDownloadComplete
    )

    webView.setDownloadListener(this::onDownloadStart)
}

internal fun MyChartWebViewFragment.onDownloadComplete(result: Result<CoreWebViewDownloadManager.DownloadResult>) {
    // Cleared before any branch so it resets on success and on failure.
    _isDownloadingFile = false

    if (result.isSuccess) {
        val downloadResult = result.getOrNull() ?: return
        val context = context ?: return
        val (uri, mimeType) = downloadResult
        startActivity(FileViewActivity.makeIntent(context, uri, mimeType))
    }

    // A failure shows a generic toast; the loading view is then hidden and, if
    // closeOnDownloadComplete is set, tryLogoutAndClose runs.
    if (result.exceptionOrNull() != null) {
        context?.let { Toast.makeText(it, R.string.wp_generic_download_failed_message, Toast.LENGTH_LONG).show() }
    }

    hideLoadingView()

    if (closeOnDownloadComplete) {
        tryLogoutAndClose()
    }
}

internal fun MyChartWebViewFragment.onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?,
                                                    mimetype: String?, contentLength: Long) {
    if (url == null) return
    val uri = Uri.parse(url) ?: return

    // Runs on the main thread because it touches the loading view and starts activities.
    lifecycleScope.launch (Dispatchers.Main) {
        _isDownloadingFile = true
        showLoadingView()

        // A null allowedHosts becomes an empty list, which is passed to WebUtil as is.
        val hosts = (allowedHosts?.toList() ?: emptyList())
        // isExternal becomes true only when WebUtil rejects the checked URL for these hosts.
        var isExternal = false

        // A blob URL is judged by its origin; if getBlobOriginUri returns null, isExternal stays
        // false and the blob branch below reports a failure.
        if (uri.isBlobUri()) {
            uri.getBlobOriginUri()?.let { blobOriginUri ->
                isExternal = !WebUtil.applicationShouldHandleUrlWithAllowedHosts(blobOriginUri.toString(), hosts)
            }
        } else {
            isExternal = !WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, hosts)
        }

        if (isExternal) {
            downloadManager.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
        } else if (!isExternal && uri.isBlobUri()) {
            val exception = IllegalArgumentException("Blob uri not allowed")
            // Going through onDownloadComplete resets the flag and loading view, shows the toast
            // and applies closeOnDownloadComplete, as for any failed download.
            onDownloadComplete(Result.failure(exception))
        } else {
            launchInExternalApp(uri, false)
            // This route never reaches onDownloadComplete, so the flag and loading view are reset
            // here.
            _isDownloadingFile = false
            hideLoadingView()
        }
    }
}

internal fun MyChartWebViewFragment.tryGoBack() {
    val javascriptInterface = _javascriptInterface
    // Without a JavaScript interface, back steps through WebView history and, once none is left,
    // asks componentHost to close this fragment by its id.
    if(javascriptInterface == null) {
        if(_webView?.canGoBack() == true) {
            _webView?.goBack()
        }
        else {
            componentHost?.closeComponentFragment(id)
        }
    } else {
        // Each check is awaited in turn and the first true answer wins; with a popup open, only
        // closePopup runs even if a previous step exists. A false or null answer falls through.
        lifecycleScope.launch {
            when {
                javascriptInterface.checkIfPopupExists().await() == true -> {
                    javascriptInterface.closePopup()
                }

                javascriptInterface.checkIfMobileBackImplemented().await() == true -> {
                    javascriptInterface.tryCallMobileBack()
                }

                javascriptInterface.checkIfLegacyMobileBackImplemented().await() == true -> {
                    javascriptInterface.tryCallLegacyMobileBack()
                }

                javascriptInterface.checkIfPreviousStepExists().await() == true -> {
                    javascriptInterface.goToPreviousStep()
                }

                javascriptInterface.checkIfCancelExists().await() == true -> {
                    javascriptInterface.cancelWorkflow()
                }

                else -> {
                    if(_webView?.canGoBack() == true) {
                        _webView?.goBack()
                    }
                    else {
                        // With no history left, this branch calls tryLogoutAndClose rather than
                        // closeComponentFragment.
                        tryLogoutAndClose()
                    }
                }
            }
        }
    }
}
