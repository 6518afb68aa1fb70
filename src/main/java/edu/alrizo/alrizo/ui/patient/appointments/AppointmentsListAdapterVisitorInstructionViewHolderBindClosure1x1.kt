/*
 * Hands each non-null URL a web view tries to load to the adapter's onClicked handler.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.webkit.WebView
import android.webkit.WebViewClient

class AppointmentsListAdapterVisitorInstructionViewHolderBindClosure1x1(
    private val adapter: AppointmentsListAdapter
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

        when (url) {
            null -> Unit
            else -> adapter.onClicked.invoke(url)
        }

        // True keeps the WebView from loading the URL itself.
        return true
    }
}
