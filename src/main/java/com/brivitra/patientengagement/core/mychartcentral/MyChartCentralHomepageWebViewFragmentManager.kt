/*
 * Sets up the homepage web fragment: links stay inside the app, and the fragment handles its own
 * overlay. HTTP and MyChart errors are routed to the fragment's onHomepageLoadingError. Four
 * broadcasts are received: one refreshes the page through JavaScript, one forces an error, one
 * resets unlinked-user handling, and one runs a deferred forced logout when the app comes to the
 * foreground.
 */
package com.brivitra.patientengagement.core.mychartcentral

import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import java.util.Locale

class MyChartCentralHomepageWebViewFragmentManager: MyChartWebViewFragmentManager() {

    companion object {
        private const val ACTION_HOME_PAGE_FEED_INVALIDATED = "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED"
        private const val ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE = "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE"
        private const val ACTION_MYCC_H2G_LINK_CREATED = "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_MYCC_H2G_LINK_CREATED"
        /**
         * Calls the page's refreshCentralHomepage hook only if every object on the path exists, so
         * a page without the hook does nothing.
         */
        private const val JS_CHECK_IF_REFRESH_CENTRAL_HOMEPAGE_IS_IMPLEMENTED_AND_EXECUTE = "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.refreshCentralHomepage) { window.EpicPx.MobileIntegration.refreshCentralHomepage() }"
    }

    /**
     * Lets the unlinked-user launch pass at most once, until a link-created broadcast clears it.
     */
    private var _handledUnlinkedUser = false
    /**
     * Set by an epichttp home link that carries h2g_org_id. The next foreground broadcast clears
     * it and forces logout.
     */
    private var _shouldLogoutOnResume = false

    override fun allowLaunchOutsideApp(): Boolean {
        return false
    }

    override fun getBroadcastActionsToReceive(): List<String> {
        return listOf(ACTION_HOME_PAGE_FEED_INVALIDATED, ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE, ACTION_MYCC_H2G_LINK_CREATED, "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED")
    }

    override fun hideLoadingView(fragment: MyChartWebViewFragment) {
        // The loading overlay is hidden by MyChartCentralHomepageWebViewFragment itself.
    }

    override fun onBroadcastReceived(fragment: MyChartWebViewFragment, action: String?) {
        if (ACTION_HOME_PAGE_FEED_INVALIDATED == action) {
            // The script runs on the activity's UI thread and its result is ignored; if the
            // fragment has no activity, nothing runs.
            fragment.activity?.runOnUiThread { fragment.runJavascript(JS_CHECK_IF_REFRESH_CENTRAL_HOMEPAGE_IS_IMPLEMENTED_AND_EXECUTE) { } }
        } else if (ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE == action) {
            onMyChartError(fragment)
        } else if (ACTION_MYCC_H2G_LINK_CREATED == action) {
            _handledUnlinkedUser = false
        } else if ("com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED" == action && _shouldLogoutOnResume) {
            _shouldLogoutOnResume = false
            super.onForcedLogout(fragment)
        }
    }

    override fun onEpicHttpRequest(fragment: MyChartWebViewFragment, deepLink: IDeepLink, organizationInfo: PEOrganizationInfo?) {
        // Matching ignores case; e.g. a URL with LaunchForUnlinked=1 reaches the base handler the
        // first time and is dropped after that.
        if (deepLink.url.lowercase(Locale.ROOT).contains("launchforunlinked=1")) {
            if (_handledUnlinkedUser) return
            _handledUnlinkedUser = true
        } else if (deepLink.url.lowercase(Locale.ROOT).contains("epichttp://home?h2g_org_id=")) {
            _shouldLogoutOnResume = true
        }
        super.onEpicHttpRequest(fragment, deepLink, organizationInfo)
    }

    /**
     * Errors from other fragment types are ignored.
     */
    override fun onHttpError(fragment: MyChartWebViewFragment) {
        (fragment as? MyChartCentralHomepageWebViewFragment)?.onHomepageLoadingError()
    }

    /**
     * Handled the same way as HTTP errors, so a forced-failure broadcast also hides the web view
     * and notifies the listener.
     */
    override fun onMyChartError(fragment: MyChartWebViewFragment) {
        (fragment as? MyChartCentralHomepageWebViewFragment)?.onHomepageLoadingError()
    }

    override fun shouldObserveRefreshBroadcast(): Boolean {
        return false
    }

    override fun shouldOverrideHttpErrorWithStatusCode(): Boolean {
        return true
    }

    override fun shouldSuppressOnboarding(): Boolean {
        return true
    }

    override fun showLoadingView(fragment: MyChartWebViewFragment) {
        // The loading overlay is shown by MyChartCentralHomepageWebViewFragment itself.
    }

    override fun supportsH2GLaunchContext(): Boolean {
        return false
    }
}
