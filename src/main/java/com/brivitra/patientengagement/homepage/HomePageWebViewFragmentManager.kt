/*
 * Tailors the shared web view fragment manager for the home page and relays search-bar events to
 * the HomeSearchView listener. Each override runs the base behavior first, then notifies the
 * listener. HTTP and MyChart errors open search, and mobile-integration readiness closes it. A
 * request whose deep link names the org-switch feature forces a logout.
 */
package com.brivitra.patientengagement.homepage

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import java.util.Locale

/**
 * HomePageWebViewFragmentManager customizes web view behaviors for the home page web view and forwards search bar events to its listener.
 */
internal class HomePageWebViewFragmentManager(private val _listener: HomeSearchView) : MyChartWebViewFragmentManager() {
    /**
     * The home page view turns off layout transitions and onboarding, and ignores the refresh
     * broadcast.
     */
    override fun shouldDisableLayoutTransitions() = true

    override fun shouldSuppressOnboarding() = true

    override fun shouldObserveRefreshBroadcast() = false

    override fun focusSearchBarInput() {
        super.focusSearchBarInput()
        _listener.focusSearchBarInput()
    }

    override fun onHttpError(fragment: MyChartWebViewFragment) {
        super.onHttpError(fragment)
        _listener.openSearch()
    }

    override fun onMyChartError(fragment: MyChartWebViewFragment) {
        super.onMyChartError(fragment)
        _listener.openSearch()
    }

    override fun setSearchBarInputValue(query: String) {
        super.setSearchBarInputValue(query)
        _listener.setSearchBarInputValue(query)
    }

    override fun onEpicHttpRequest(
        fragment: MyChartWebViewFragment,
        deepLink: IDeepLink,
        info: PEOrganizationInfo?
    ) {
        super.onEpicHttpRequest(fragment, deepLink, info)
        // The link text is lowercased with the default locale before the substring check, so a
        // match needs the feature string in lowercase.
        if (deepLink.toString().lowercase(Locale.getDefault())
                .contains(DeepLinkFeatureIdentifier.SWITCH_ORG.getFeatureString())
        ) {
            onForcedLogout(fragment)
        }
    }

    override fun onEpicPxMobileIntegrationReady() {
        super.onEpicPxMobileIntegrationReady()
        _listener.closeSearch()
    }
}
