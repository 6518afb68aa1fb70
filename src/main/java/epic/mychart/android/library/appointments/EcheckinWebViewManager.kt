/*
 * Intercepts page loads in a MyChart web view so that eCheckIn pages open through the app's
 * eCheckIn deep link instead. When the lowercased URL path contains echeckin, the csn query value
 * and the fragment's organization become deep link parameters. The link is then executed, and the
 * web view is logged out and closed. Every other load goes to the base manager.
 */
package epic.mychart.android.library.appointments

import android.net.Uri

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager

import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.sharedmodel.OrganizationInfo

class EcheckinWebViewManager : MyChartWebViewFragmentManager() {
    override fun shouldOverrideAllowedPageLoad(
        fragment: MyChartWebViewFragment,
        url: Uri?, isRedirect: Boolean
    ): Boolean {
        // Redirect eCheckIn pages to the eCheckIn deep link and close this web view
        if (url != null) {
            val path = url.path
            path?.lowercase()?.let {
                // Matching is case-insensitive and works anywhere in the path, e.g.
                // /Visits/eCheckIn/Start lowercases to /visits/echeckin/start and matches; the
                // query string is not checked.
                if (it.contains("echeckin")) {
                    // A missing csn becomes an empty string, so the redirect still happens without
                    // one.
                    val csn = url.getQueryParameter("csn") ?: ""
                    val organization = OrganizationInfo(fragment.organization)
                    val params = EcheckinWebViewManager2.createQueryParams(
                        csn, true, organization, false,
                        false
                    )

                    val deepLinkUrl = DeepLinkManager.buildDeepLinkUrl(
                        "epichttp://",
                        DeepLinkFeatureIdentifier.ECHECKIN,
                        params
                    )

                    DeepLinkManager.executeUrl(fragment.requireContext(), deepLinkUrl)
                    fragment.logoutAndClose()
                    // Returning true marks this load as overridden, so it is not passed on to the
                    // base manager.
                    return true
                }
            }
        }

        return super.shouldOverrideAllowedPageLoad(fragment, url, isRedirect)
    }

    companion object

}
