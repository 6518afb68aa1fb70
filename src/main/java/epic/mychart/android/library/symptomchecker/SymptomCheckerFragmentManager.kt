/*
 * Manages a web view fragment for a symptom-checker page and turns some page loads into in-app
 * deep links instead of loading them. An optional constructor stores launchedWithTree in args,
 * which shouldOverrideAllowedPageLoad reads for every load. The checks run in a fixed order:
 * providerbio links, visits list, visit details, e-checkin with only a csn, messages mode, then
 * closing pages when launched with a tree. Each matched case dispatches a deep link or logs out
 * and returns true. All other loads fall through to the superclass. Before the web view closes, a
 * JavaScript hook runs first.
 */
package epic.mychart.android.library.symptomchecker

import android.net.Uri
import android.os.Bundle
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import epic.mychart.android.library.appointments.EcheckinWebViewManager2
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.utilities.TextUtil
import epic.mychart.android.library.utilities.WebUrlUtil
import java.util.Locale

class SymptomCheckerFragmentManager : MyChartWebViewFragmentManager {
    companion object;

    constructor() : super()

    constructor(launchedWithTree: Boolean) : this() {
        val args = Bundle()
        // This key must match the one read in shouldOverrideAllowedPageLoad.
        args.putBoolean("launchedWithTree", launchedWithTree)
        setArgs(args)
    }

    override fun onWebViewWillClose(fragment: MyChartWebViewFragment, listener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?) {
        // The Kotlin string evaluates to two literal dollar signs. The superclass close runs
        // inside the callback, so closing waits until the script call reports back.
        fragment.runJavascript("$\$WPSelfTriageUtil.OnMobileClose()") { super.onWebViewWillClose(fragment, listener) }
    }

    override fun shouldOverrideAllowedPageLoad(fragment: MyChartWebViewFragment, uri: Uri?, isAllowed: Boolean): Boolean {
        val launchedWithTree = args.getBoolean("launchedWithTree")
        // The providerbio flag is stripped from the URL, and the rest of the URL is opened through
        // the OPEN_URL deep link.
        if (uri?.getQueryParameter("providerbio") == "true") {
            val jumpUrl = WebUrlUtil.removeQueryParameter(uri, "providerbio", "true").toString()
            val urlParams = hashMapOf("url" to jumpUrl, "mode" to "mychart")
            DeepLinkManager.executeUrl(fragment.requireContext(), DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.OPEN_URL, urlParams))
            return true
        }

        // These are substring matches on the whole lowercased URL, so they also match text in the
        // query. The "echeckin?" check requires a query to follow.
        val isEcheckinLink = uri?.toString()?.lowercase(Locale.ROOT)?.contains("echeckin?") == true
        val isVisitsListLink = uri?.toString()?.lowercase(Locale.ROOT)?.contains("visitslist") == true
        val isVisitDetailsLink = uri?.toString()?.lowercase(Locale.ROOT)?.contains("visitdetails") == true
        val isMessagesLink = uri?.getQueryParameter("mode") == "messages"
        val csn = uri?.getQueryParameter("csn") ?: ""
        val csnOnly = hasOnlyCsnParam(uri)
        // Branch order decides ties, so a URL containing both visitslist and visitdetails goes to
        // the visits list.
        if (isVisitsListLink) {
            DeepLinkManager.executeUrl(fragment.requireContext(), DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.VISITS, null))
            return true
        }
        else if (isVisitDetailsLink) {
            // The page's csn parameter is sent to the deep link under the name ecsn, or as an
            // empty string if it is absent.
            val ecsn = uri?.getQueryParameter("csn") ?: ""
            val params = hashMapOf("ecsn" to ecsn)
            DeepLinkManager.executeUrl(fragment.requireContext(), DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT, params))
            return true
        }
        else if (isEcheckinLink && csnOnly) {
            val dlUrlParams: HashMap<String, String> = EcheckinWebViewManager2.createQueryParams(csn,true,null,true,false)
            DeepLinkManager.executeUrl(fragment.requireContext(), DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN, dlUrlParams))
            return true
        }
        else if (isMessagesLink) {
            val emid = uri?.getQueryParameter("emid") ?: ""
            val urlParams = hashMapOf("emid" to emid)
            DeepLinkManager.executeUrl(
                fragment.requireContext(),
                DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.MESSAGE_DETAILS, urlParams)
            )
            return true
        }
        else if(launchedWithTree) {
            // A generic error page means a last path segment of inside.asp with an empty or
            // missing mode parameter.
            val isGenericErrorPage = uri?.lastPathSegment?.lowercase(Locale.ROOT) == "inside.asp" &&
            TextUtil.isEmpty(uri?.getQueryParameter("mode"))
            if (uri?.lastPathSegment?.lowercase(Locale.ROOT) == "symptomchecker" || isGenericErrorPage) {
                fragment.logoutAndClose()
                return true
            }
        }
        return super.shouldOverrideAllowedPageLoad(fragment, uri, isAllowed)
    }

    private fun hasOnlyCsnParam(uri: Uri?): Boolean {
        // A null query gives an empty list and so returns false. "csn=" with an empty value still
        // counts as the only parameter.
        val params = uri?.query?.split("&") ?: listOf()
        return params.size == 1 && params.firstOrNull()?.startsWith("csn=") == true
    }

}
