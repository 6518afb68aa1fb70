/*
 * Attaches a passkey bridge to managed web view fragments in apps that are not self-submitted; the
 * bridge is built once the view is created and injects its override script after each page
 * finishes loading.
 */
package com.brivitra.patientengagement.authentication.passkey

import androidx.lifecycle.lifecycleScope

import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager

internal class PasskeyWebViewManager : MyChartWebViewFragmentManager() {
    private var webViewHandler: PasskeyWebBridge? = null

    /**
     * False also when no application API is available.
     */
    private fun isNotSelfSubmittedApp(): Boolean = getApplicationApi()?.isSelfSubmittedApp() == false

    override fun onCreateView(fragment: MyChartWebViewFragment) {
        super.onCreateView(fragment)
        if (isNotSelfSubmittedApp()) {
            val webView = fragment.webView
            val activity = fragment.activity
            // Stays null without a web view or activity, making page-load injection a no-op.
            webViewHandler = if (webView != null && activity != null)
                PasskeyWebBridge(webView, activity, fragment.lifecycleScope)
            else
                null
        }
    }

    override fun onPageFinished(fragment: MyChartWebViewFragment) {
        super.onPageFinished(fragment)
        webViewHandler?.injectOverrideScript()
    }
}
