/*
 * Reloads a held WebView when a broadcast carrying the reload action arrives. Callers register the
 * receiver with filter and assign webView. The view is kept only through a weak reference, so the
 * receiver never keeps it alive.
 */
package com.brivitra.patientengagement.core.mychartweb.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.webkit.WebView
import com.brivitra.patientengagement.core.utilities.broadcast.intentFilterOf
import com.brivitra.patientengagement.core.utilities.broadcast.unwrapAction
import java.lang.ref.WeakReference

internal class WebViewReloadBroadcastReceiver: BroadcastReceiver() {
    companion object {
        const val ACTION_WEB_VIEW_RELOAD =
            "com.brivitra.patientengagement.core.broadcast.WebViewBroadcasts#ACTION_WEB_VIEW_RELOAD"

        @JvmStatic
        val filter: IntentFilter
            get() = intentFilterOf(ACTION_WEB_VIEW_RELOAD)
    }

    private var weakWebView = WeakReference<WebView?>(null)

    var webView: WebView?
        get() = weakWebView.get()
        set(value) {
            weakWebView = WeakReference(value)
        }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent.unwrapAction()) {
            ACTION_WEB_VIEW_RELOAD -> {
                // Does nothing when no WebView was set or it has been garbage collected.
                webView?.reload()
            }
        }
    }
}
