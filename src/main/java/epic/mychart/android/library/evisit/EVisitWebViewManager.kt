/*
 * Runs an eVisit web view. Before the fragment closes, it runs the page's before-unload hook and
 * only then hands off to the base manager. It also catches page loads that mean the visit is
 * finished or that lead to eCheckin, the visit list or visit details. For those it opens a native
 * deep link, logs out, closes the fragment and returns true to mark the load as handled. Any other
 * URL gets the base manager's decision, and the companion builds an intent that hosts the fragment
 * with this manager attached.
 */
package epic.mychart.android.library.evisit

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.ContextProvider
import epic.mychart.android.library.R
import epic.mychart.android.library.appointments.EcheckinWebViewManager2
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.TextUtil

/**
 * Subclass of [MyChartWebViewFragmentManager] for handling eVisits WebView interactions
 */
class EVisitWebViewManager : MyChartWebViewFragmentManager() {
    override fun onWebViewWillClose(
        fragment: MyChartWebViewFragment,
        listener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?
    ) {
        // The base close runs only inside the script callback, so the page's unload logic
        // completes before the fragment closes.
        fragment.runJavascript("\$\$WP.EVisit.EVisitWorkflowController.triggerBeforeUnload()") {
            super.onWebViewWillClose(fragment, listener)
        }
    }

    override fun shouldOverrideAllowedPageLoad(
        fragment: MyChartWebViewFragment,
        uri: Uri?, isRedirect: Boolean
    ): Boolean {
        // A status of "finished" marks a submitted eVisit. It is checked first, so it wins over
        // any destination keyword found below.
        val status = uri?.getQueryParameter("status")
        if (status == "finished") {
            Toast.makeText(
                fragment.context,
                R.string.wp_appointment_evisit_submitted, Toast.LENGTH_SHORT
            ).show()
            fragment.logoutAndClose()
            return true
        }
        // Matching is a case-insensitive substring test on the whole URL, and the branches are
        // tried in order: a URL containing both "echeckin" and "visitdetails" takes the eCheckin
        // branch.
        val destination = uri?.toString()?.lowercase()
        val isECheckin = destination?.contains("echeckin") == true
        val isVisitList = destination?.contains("visitslist") == true
        val isVisitDetails = destination?.contains("visitdetails") == true
        // A missing csn becomes an empty string, so the eCheckin params still get a value and the
        // visit-details branch can test it with TextUtil.isEmpty.
        val appointmentCsn = uri?.getQueryParameter("csn") ?: ""
        if (isECheckin) {
            val deepLinkParams = EcheckinWebViewManager2.createQueryParams(appointmentCsn, true, null, true, false)
            DeepLinkManager.executeUrl(fragment.requireContext(), DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN, deepLinkParams))
            fragment.logoutAndClose()
            return true
        } else if (isVisitList) {
            DeepLinkManager.executeUrl(fragment.requireContext(), DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.VISITS, null))
            fragment.logoutAndClose()
            return true
        } else if (isVisitDetails) {
            // With no csn there is no appointment to open, so the user sees a toast naming the
            // eVisit title instead. The fragment is logged out and closed in both cases.
            if (!TextUtil.isEmpty(appointmentCsn)) {
                val deepLinkParams = HashMap<String, String>()
                deepLinkParams["ecsn"] = appointmentCsn
                DeepLinkManager.executeUrl(fragment.requireContext(), DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT, deepLinkParams))
            } else {
                Toast.makeText(
                    fragment.context,
                    fragment.context?.getString(
                        R.string.wp_cross_deployment_evisit_toast,
                        CustomStrings.getStringValue(
                            fragment.requireContext(),
                            CustomStrings.StringType.EVISIT_TITLE
                        )
                    ), Toast.LENGTH_LONG
                ).show()
            }
            fragment.logoutAndClose()
            return true
        }
        return super.shouldOverrideAllowedPageLoad(fragment, uri, isRedirect)
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            // The first context comes from ContextProvider's organization and first user, and each
            // !! throws if any of these is null. The second context comes from the current web
            // server, the current user and the active patient.
            return ComponentActivity.makeIntent(
                context, MyChartWebViewFragment.newInstance(
                    MyChartWebArgs(
                        ContextProvider.get().getContext(
                            ContextProvider.get().context!!.organization!!,
                            ContextProvider.get().context!!.users!![0]
                        )!!,
                        ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), ProxyUser.getActivePatient()),
                        "evisit",
                        null,
                        PEOrganizationInfo()
                    ),
                    EVisitWebViewManager(), BaseFeatureType.EVISIT.getName(context),
                    MyChartWebViewFragment.ButtonStyle.CLOSE, true
                )
            )
        }
    }
}
