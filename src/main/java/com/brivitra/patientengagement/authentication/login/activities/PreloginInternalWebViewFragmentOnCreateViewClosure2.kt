/*
 * Adapts PreloginInternalWebViewFragment.onDownloadComplete into a function object that takes a
 * download Result, so it can serve as a completion callback.
 */
package com.brivitra.patientengagement.authentication.login.activities

import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager

internal class PreloginInternalWebViewFragmentOnCreateViewClosure2(
    private val receiver: PreloginInternalWebViewFragment
) : Function1<Result<CoreWebViewDownloadManager.DownloadResult>, Unit> {
    override fun invoke(result: Result<CoreWebViewDownloadManager.DownloadResult>) =
        receiver.onDownloadComplete(result)
}
