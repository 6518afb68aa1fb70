/*
 * Builds Intents that open appointment-related web pages inside a ComponentActivity. Each public
 * factory chooses a page identifier and a list of query Parameters, then passes them to
 * launchWebView. That method resolves two session contexts from ContextProvider, converts the
 * optional OrganizationInfo into a PEOrganizationInfo, and wraps everything in a
 * MyChartWebViewFragment. Because the factories read the current session, a session with an
 * organization and at least one user must exist before any of them is called.
 */
package epic.mychart.android.library.appointments

import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.ContextProvider

import epic.mychart.android.library.R
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager
import epic.mychart.android.library.appointments.Models.Appointment
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.sharedmodel.OrganizationInfo

class AppointmentWebIntents : MyChartWebViewFragmentManager() {
    companion object {
        /**
         * Creates an intent that launches an after-visit summary web page for a given appointment.
         */
        @JvmStatic
        fun createAfterVisitSummaryIntent(context: Context, appointment: Appointment, isAdmission: Boolean, orgInfo: OrganizationInfo, componentId: String?): Intent {
            // The csn is force-unwrapped at the blank check below, so a null csn throws a
            // NullPointerException, while a blank one only drops the csn parameter.
            val pageId = appointment.csn
            // Admission takes priority; otherwise AppointmentDisplayManager decides, e.g.
            // isAdmission=false with canViewVisitSummary=true gives avsvisitsummary, and false for
            // both gives avsvisitdetails.
            val visitUri = if (isAdmission)
                "admissionsavs"
            else if (AppointmentDisplayManager.canViewVisitSummary(
                    appointment
                ))
                "avsvisitsummary"
            else
                "avsvisitdetails"
            val parameters = ArrayList<Parameter>()
            if (pageId!!.isNotBlank()) {
                parameters.add(Parameter("csn", pageId))
            }
            // The submode parameter is sent only for a non-null, non-blank componentId, so null or
            // whitespace opens the page without it.
            if (componentId != null && componentId.isNotBlank()) {
                parameters.add(Parameter("submode", componentId))
            }
            return launchWebView(
                context,
                visitUri,
                parameters,
                context.getString(R.string.wp_after_visit_summary),
                orgInfo
            )
        }

        /**
         * Creates an intent that launches a visit details page for a specified ID.
         */
        @JvmStatic
        fun createVisitDetailsIntent(context: Context, referenceID: String, dxoID: String): Intent {
            // Both IDs are added unconditionally, even when blank, and no organization is passed,
            // so launchWebView falls back to a default PEOrganizationInfo.
            val parameters = ArrayList<Parameter>()
            parameters.add(Parameter("refID", referenceID))
            parameters.add(Parameter("dxoID", dxoID))
            return launchWebView(
                context,
                "dxrvisits",
                parameters,
                context.getString(R.string.wp_visit_details),
                null
            )
        }

        /**
         * Creates an intent that launches a visit notes page for a specified CSN.
         */
        @JvmStatic
        fun createNotesIntent(
            context: Context,
            orgInfo: OrganizationInfo, csn: String,
            hideTabs: Boolean,
            isAdmission: Boolean
        ): Intent {
            val parameters = ArrayList<Parameter>()
            if (csn.isNotBlank()) {
                parameters.add(Parameter("csn", csn))
            }
            // The hidetabs parameter is sent as 1 only when requested; false leaves it out
            // entirely rather than sending 0.
            if (hideTabs) {
                parameters.add(Parameter("hidetabs", "1"))
            }
            val uri = if (isAdmission) "admissionsnotes" else "notes"
            return launchWebView(
                context,
                uri,
                parameters,
                context.getString(R.string.wp_after_visit_summary),
                orgInfo
            )
        }

        private fun launchWebView(
            context: Context, uri: String, queryItems: List<Parameter>,
            title: String,
            organization: OrganizationInfo?
        ): Intent {
            // Built from the session's organization and its first user; the force unwraps and the
            // index 0 access throw if the session context or organization is null, or if the user
            // list is null or empty.
            val webServer = ContextProvider.get().getContext(ContextProvider.get().context!!.organization!!, ContextProvider.get().context!!.users!![0])
            // The second context uses the current web server, the current user (which may be null)
            // and the active patient, and it goes into MyChartWebArgs without a null check, unlike
            // the first context.
            val user = ContextProvider.get().getContext(
                WebServer.currentServer,
                ProxyUser.getCurrentUserOrNull(),
                ProxyUser.getActivePatient()
            )
            // Copies the five organization fields one by one; with no organization, a default
            // PEOrganizationInfo is used instead.
            val organizationInfo = if (organization != null) {
                PEOrganizationInfo(
                    organization.organizationID,
                    organization.organizationName,
                    organization.imageURL,
                    organization.linkStatus,
                    organization.isExternal
                )
            } else {
                PEOrganizationInfo()
            }
            val args = MyChartWebArgs(webServer!!, user, uri, queryItems, organizationInfo)

            // A fresh AppointmentWebIntents instance acts as the fragment's manager, and the page
            // shows a close button.
            val fragment = MyChartWebViewFragment.newInstance(args, AppointmentWebIntents(), title,
                    MyChartWebViewFragment.ButtonStyle.CLOSE, true)

            return ComponentActivity.makeIntent(context, fragment)
        }
    }
}
