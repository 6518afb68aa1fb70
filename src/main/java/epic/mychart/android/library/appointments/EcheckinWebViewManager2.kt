/*
 * Sets up the eCheck-in web view by subclassing the web view fragment manager to handle page loads
 * and closing, with a companion that builds the launch intent and query parameters. createIntent
 * turns the current session, the active patient and the organization into MyChartWebArgs. It wraps
 * them in a MyChartWebViewFragment driven by a new instance of this manager and titled by
 * getEcheckinTitle. While the view is open, shouldOverrideAllowedPageLoad turns eVisit URLs and
 * confirmed eCheck-in URLs into app deep links that carry the csn as "ecsn", then logs out and
 * closes the fragment. On close, arrival monitoring is stopped, a broadcast is sent and web views
 * are reloaded before the base close logic runs.
 */
package epic.mychart.android.library.appointments

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.sharedmodel.OrganizationInfo
import epic.mychart.android.library.utilities.TextUtil
import epic.mychart.android.library.webapp.Parameter
import java.util.HashMap

/**
 * @suppress
 * Manager for the eCheckin web view. Overrides web view functions, and redirects the patient
 * through a deep link for eVisits or when additional eCheck-in steps are needed.
 */
class EcheckinWebViewManager2 : MyChartWebViewFragmentManager() {
    /**
     * The side effects run only while the fragment still has a context; the base implementation is
     * called in every case, so listener handling stays with the superclass.
     */
    override fun onWebViewWillClose(
        fragment: MyChartWebViewFragment,
        listener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?
    ) {
        // A detached fragment, whose context is null, skips the monitoring reset, the broadcast
        // and the reload altogether.
        fragment.context?.let {
            // Notify listeners of the arrival status change and reload the web views
            AppointmentLocationManager.setMonitoringStarted(false)
            // Sent after monitoring is marked stopped, so receivers that react to this action
            // already see the new state.
            BroadcastManager.sendLocalBroadcast(
                it,
                "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED"
            )
            WebViewUtil.reloadWebViews(it)
        }

        // Called last so the base close logic runs only after the local notifications have gone
        // out.
        super.onWebViewWillClose(fragment, listener)
    }

    /**
     * @suppress
     * Redirects to the future appointment deep link for eVisits, or to the eCheck-in
     * additional steps deep link once the eCheck-in is confirmed.
     */
    override fun shouldOverrideAllowedPageLoad(fragment: MyChartWebViewFragment, url: Uri?, isForMainFrame: Boolean): Boolean {
        // The eVisit check comes before the confirmation check; a null URL, a missing flag or a
        // value other than "1" falls through to the next branch.
        if (url?.getQueryParameter("isEVisit") == "1") {
            // A missing csn becomes an empty string and is still sent as "ecsn".
            val csn = url?.getQueryParameter("csn") ?: ""

            // Execute deep link
            val organizationInfo = fragment.organization
            // Example: csn "abc" with an external organization whose ID is "42" gives {ecsn=abc,
            // h2g_org_id=42}; an internal organization gives only {ecsn=abc}.
            val queryParams = HashMap<String, String>()
            queryParams["ecsn"] = csn

            // Add h2g org id
            if (organizationInfo?.isExternal == true && !TextUtil.isEmpty(organizationInfo.organizationID)) {
                queryParams["h2g_org_id"] = organizationInfo.organizationID
            }

            val deepLink = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT, queryParams)
            // The deep link is executed before logoutAndClose, while the fragment is still
            // attached; requireContext throws if it is not.
            DeepLinkManager.executeUrl(fragment.requireContext(), deepLink)
            fragment.logoutAndClose()
            // Returning true marks this load as handled here instead of letting the base manager
            // decide.
            return true
        }

        // eCheck-in confirmed, open the additional steps
        val lowercaseUrl = url.toString().lowercase()
        // The "visitdetails" match ignores case because the whole URL was lowercased, but the
        // eCheckInConfirm parameter name is matched exactly as written. Example:
        // ".../VisitDetails?csn=5&eCheckInConfirm=1" matches.
        if (lowercaseUrl.contains("visitdetails") && url?.getQueryParameter("eCheckInConfirm") == "1") {

            val csn = url?.getQueryParameter("csn") ?: ""

            // Execute deep link
            val organizationInfo = fragment.organization
            val queryParams = HashMap<String, String>()
            queryParams["ecsn"] = csn

            // Add h2g org id
            if (organizationInfo?.isExternal == true && !TextUtil.isEmpty(organizationInfo.organizationID)) {
                queryParams["h2g_org_id"] = organizationInfo.organizationID
            }

            // Builds the same query map as the eVisit branch, with only the feature identifier
            // changed.
            val deepLink = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN_ADDITIONAL_STEPS, queryParams)
            DeepLinkManager.executeUrl(fragment.requireContext(), deepLink)
            fragment.logoutAndClose()
            return true
        }
        // Any other URL is left to the base manager's decision.
        return super.shouldOverrideAllowedPageLoad(fragment, url, isForMainFrame)
    }

    companion object {
        /**
         * @suppress
         * Creates and returns an intent to view the echeckin web app.
         */
        @JvmStatic
        @Suppress("SameParameterValue")
        fun createIntent(
            context: Context,
            parameters: List<Parameter>,
            isEVisit: Boolean,
            isInpatient: Boolean,
            organizationInfo: OrganizationInfo?
        ): Intent {

            // The user context comes from the first user of the current session's organization,
            // and the "!!" calls throw if there is no context, organization or user list.
            val user = ContextProvider.get().getContext(
                ContextProvider.get().context!!.organization!!, ContextProvider.get().context!!.users!![0]
            )
            // The patient context may be null and is passed on as is, while the user context is
            // forced non-null below.
            val patient = ContextProvider.get().getContext(
                WebServer.currentServer,
                ProxyUser.getCurrentUserOrNull(),
                ProxyUser.getActivePatient()
            )
            // A null organization yields a default PEOrganizationInfo instead of null.
            val peOrganizationInfo = if (organizationInfo != null) {
                PEOrganizationInfo(
                    organizationInfo.organizationID, organizationInfo.organizationName,
                    organizationInfo.imageURL, organizationInfo.linkStatus, organizationInfo.isExternal
                )
            } else {
                PEOrganizationInfo()
            }
            val webArgs = MyChartWebArgs(user!!, patient, "Echeckin", parameters, peOrganizationInfo)
            // Each intent gets its own manager instance, so fragments never share manager state.
            return ComponentActivity.makeIntent(
                context, MyChartWebViewFragment.newInstance(
                    webArgs, EcheckinWebViewManager2(),
                    getEcheckinTitle(context, isEVisit, isInpatient), MyChartWebViewFragment.ButtonStyle.CLOSE, true
                )
            )
        }

        /**
         * @suppress
         * Returns a hash map of query parameters
         *
         * csn: String
         * isCsnEncrypted: Boolean
         * isEVisit: Boolean
         * isInpatient: Boolean
         * organizationInfo: OrganizationInfo
         */
        @JvmStatic
        fun createQueryParams(
            csn: String,
            isCsnEncrypted: Boolean,
            organizationInfo: OrganizationInfo?,
            isEVisit: Boolean,
            isInpatient: Boolean
        ): HashMap<String, String> {
            // The result always holds "csn" and "isCsnEncrypted", the latter as "1" or "0".
            // Example: an encrypted csn for an internal inpatient visit gives {csn,
            // isCsnEncrypted=1, isInpatient=1}.
            val queryParams = HashMap<String, String>()
            queryParams["csn"] = csn
            if (isCsnEncrypted) {
                queryParams["isCsnEncrypted"] = "1"
            } else {
                queryParams["isCsnEncrypted"] = "0"
            }

            // The eVisit and inpatient flags are added only when true; their absence stands for
            // false.
            if (isEVisit) {
                queryParams["isEVisit"] = "1"
            }

            if (isInpatient) {
                queryParams["isInpatient"] = "1"
            }

            // Add h2g org id
            if (organizationInfo?.isExternal == true && !TextUtil.isEmpty(organizationInfo.organizationID)) {
                queryParams["h2g_org_id"] = organizationInfo.organizationID
            }
            return queryParams
        }

        /**
         * eVisit takes precedence over inpatient, so passing both as true gives the eVisit title.
         * Each lookup throws if the custom string is null.
         */
        private fun getEcheckinTitle(context: Context, isEVisit: Boolean, isInpatient: Boolean): String {
            val title: String
            if (isEVisit) {
                title = CustomStrings.getStringValue(context, CustomStrings.StringType.EVISIT_TITLE)!!
            } else if (isInpatient) {
                title = CustomStrings.getStringValue(context, CustomStrings.StringType.ECHECKIN_FOR_INPATIENT)!!
            } else {
                title = CustomStrings.getStringValue(context, CustomStrings.StringType.ECHECKIN)!!
            }
            return title
        }
    }
}
