/*
 * Hosts the appointment scheduling web flow and reacts to the pages it loads. The companion builds
 * a launch intent that wraps a MyChartWebViewFragment, the web arguments and a new instance of
 * this manager. The scheduling type and optional encounter CSN travel in that instance's argument
 * bundle. While pages load, shouldOverrideAllowedPageLoad catches provider-bio links and the
 * "workflowcomplete" URL. On completion it broadcasts the result, opens the appointment detail
 * page, the visit list or a toast depending on security points, then logs the web session out and
 * closes it.
 */
package epic.mychart.android.library.scheduling

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

import epic.mychart.android.library.R
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager
import epic.mychart.android.library.appointments.Models.JustScheduledDetails
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.utilities.AppConfig
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.sharedmodel.OrganizationInfo
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.WebUrlUtil

/**
 * Page-load hooks read the scheduling type and CSN back from getArgs(), so instances need one of
 * the argument-setting constructors to keep that data.
 */
class SchedulingWebViewFragmentManager : MyChartWebViewFragmentManager {

    /**
     * value is the int stored in the argument bundle and matched by fromValue; mode is the web
     * "mode" sent at launch. Several entries share "Scheduling", so mode alone cannot tell them
     * apart.
     */
    enum class SchedulingType(val value: Int, val mode: String = "") {
        Unknown(0),
        Scheduling(1, "Scheduling"),
        Reschedule(2, "Reschedule"),
        CareTeamDirectScheduling(3, "CareTeamDirectScheduling"),
        CareTeamApptRequest(4, "CareTeamApptRequest"),
        MessageScheduling(5, "MessageAppointmentMake"),
        OnDemandTelehealth(6, "Scheduling"),
        CampaignsScheduling(7, "Scheduling"),
        TicketScheduling(8, "Ticket");

        /**
         * Reschedule uses its own string resource, OnDemandTelehealth uses the QUICKSCHEDULE
         * feature name, and every other entry, Unknown included, uses the web-schedule feature
         * name.
         */
        fun getViewTitle(context: Context): String {
            return when (this) {
                Reschedule -> context.getString(R.string.wp_scheduling_reschedule_title)
                OnDemandTelehealth -> BaseFeatureType.QUICKSCHEDULE.getName(context)
                else -> BaseFeatureType.WEB_SCHEDULE_APPOINTMENT.getName(context)
            }
        }

        companion object {
            /**
             * An unmatched number such as 9 falls back to Scheduling. A missing bundle entry reads
             * as 0, which matches Unknown rather than Scheduling.
             */
            fun fromValue(value: Int): SchedulingType {
                return SchedulingType.entries.find { it.value == value } ?: Scheduling
            }
        }
    }

    constructor() : super()

    @Suppress("unused")
    constructor(schedulingType: SchedulingType) : this() {
        val args = Bundle()
        args.putInt(ARG_SCHEDULING_TYPE, schedulingType.value)
        setArgs(args)
    }

    constructor(schedulingType: SchedulingType, ecsn: String?) : this() {
        val args = Bundle()
        args.putInt(ARG_SCHEDULING_TYPE, schedulingType.value)
        // Null or blank CSNs are left out of the bundle, so a later getString(ARG_ECSN) returns
        // null instead of an empty string.
        if (!StringUtils.isNullOrWhiteSpace(ecsn)){
            args.putString(ARG_ECSN, ecsn)
        }
        setArgs(args)
    }

    companion object {
        private val PARAM_MODE = "mode"
        private val PARAM_ECSN = "eCSN"
        private val PARAM_APPT_COUNT = "apptcount"
        private val PARAM_XORG_ID = "xorgid"
        private val PARAM_PROVIDER_BIO = "providerbio"
        private val ARG_SCHEDULING_TYPE = "schedulingType"
        private val ARG_ECSN = "csn"

        @JvmStatic
        fun createIntent(context: Context, schedulingType: SchedulingType, parameters: List<Parameter>?, orgInfo: OrganizationInfo?): Intent {
            return createIntentForCsn(context, schedulingType, parameters, null, orgInfo)
        }

        @JvmStatic
        fun createIntentForCsn(
                context: Context,
                schedulingType: SchedulingType,
                parameters: List<Parameter>?,
                ecsn: String?,
                orgInfo: OrganizationInfo?
        ): Intent {
            // The user context uses the session's organization and its first user. The patient
            // context uses the current server, current user and selected patient.
            val provider = ContextProvider.get()
            val organization = ContextProvider.get().context!!.organization!!
            val users = ContextProvider.get().context!!.users!!
            val usrContext = provider.getContext(organization, users[0])
            val patientContext = ContextProvider.get().getContext(WebServer.currentServer, AppConfig.getCurrentUser(), AppConfig.getSelectedPatient())
            // With no orgInfo the default PEOrganizationInfo is sent. Otherwise its five fields
            // are copied over one to one.
            var peOrgInfo = PEOrganizationInfo()
            if (orgInfo != null) {
                peOrgInfo = PEOrganizationInfo(orgInfo.organizationID, orgInfo.organizationName, orgInfo.imageURL, orgInfo.linkStatus, orgInfo.isExternal)
            }
            val mode = schedulingType.mode
            val params = buildParameters(parameters)
            // The fragment shows a close button and gets a fresh manager built from the same type
            // and CSN. The two trailing true flags go to newInstance as given.
            return ComponentActivity.makeIntent(context, MyChartWebViewFragment.newInstance(MyChartWebArgs(usrContext!!, patientContext, mode, params, peOrgInfo), SchedulingWebViewFragmentManager(schedulingType, ecsn), schedulingType.getViewTitle(context), MyChartWebViewFragment.ButtonStyle.CLOSE, true, true))
        }

        /**
         * Works on a copy, so the caller's list is never changed. The two mobile flags are always
         * appended, even when the input already holds them.
         */
        private fun buildParameters(parameters: List<Parameter>?): List<Parameter> {
            var newParameters: MutableList<Parameter> = mutableListOf()
            if (parameters != null) {
                newParameters = parameters.toMutableList()
            }

            newParameters.add(Parameter("supportsmobilebannerlinks", "1"))
            newParameters.add(Parameter("skipmobilelogout", "1"))
            return newParameters
        }
    }

    override fun onWebViewWillClose(fragment: MyChartWebViewFragment, listener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?) {
        // Asks the appointment list to refresh future appointments before the base close logic
        // runs.
        BroadcastManager.sendLocalBroadcast(fragment.requireContext(), "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS")
        super.onWebViewWillClose(fragment, listener)
    }

    override fun shouldOverrideAllowedPageLoad(fragment: MyChartWebViewFragment, uri: Uri?, isOfflineAccessMode: Boolean): Boolean {
        val providerbio = uri?.getQueryParameter(PARAM_PROVIDER_BIO)
        // Matching is case-sensitive, so only the exact text "true" qualifies. A null uri leaves
        // providerbio null, which compares false.
        if (providerbio.equals("true", ignoreCase = false)) {
            // The providerbio=true pair is stripped from the URL. The rest opens through an
            // OPEN_URL deep link in "mychart" mode, and returning true keeps the page out of this
            // web view.
            val openUrlParams = hashMapOf("url" to WebUrlUtil.removeQueryParameter(uri, PARAM_PROVIDER_BIO, "true").toString(), "mode" to "mychart")
            DeepLinkManager.executeUrl(fragment.requireContext(), DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.OPEN_URL, openUrlParams))
            return true
        }
        // Completion is any URL containing "workflowcomplete" in any letter case.
        if (uri != null && uri.toString()?.contains("workflowcomplete", ignoreCase = true) == true) {
            val schedulingType = getArgs().getInt(ARG_SCHEDULING_TYPE)
            val mode = uri.getQueryParameter(PARAM_MODE)
            val apptCountStr = uri.getQueryParameter(PARAM_APPT_COUNT)
            // A missing or non-numeric count becomes 1: "3" gives 3, while "abc" or an absent
            // value gives 1.
            val apptCount = apptCountStr?.toIntOrNull() ?: 1
            // A CSN in the completion URL wins over the one passed at construction.
            val ecsn = uri.getQueryParameter(PARAM_ECSN) ?: getArgs().getString(ARG_ECSN)
            val xorgId = uri.getQueryParameter(PARAM_XORG_ID)

            // The mode check ignores case, but the "ondemandvideovisits" substring must match case
            // exactly.
            val isOnDemandVideo = "OnDemandTelehealth".equals(mode, true) ||
                    uri.toString().contains("ondemandvideovisits")

            val scheduleWebViewMode = getScheduleWebViewMode(
                    mode,
                    SchedulingType.fromValue(schedulingType),
                    isOnDemandVideo)
            val justScheduledDetails = JustScheduledDetails(true, scheduleWebViewMode, apptCount)

            // Listeners learn the result before the fragment stops loading and navigates away.
            broadcastJustScheduled(fragment, justScheduledDetails)
            handleScheduleResult(fragment, ecsn, xorgId, justScheduledDetails)
            return true
        }

        return super.shouldOverrideAllowedPageLoad(fragment, uri, isOfflineAccessMode)
    }

    private fun getScheduleWebViewMode(mode: String?, type: SchedulingType, isOnDemandVideo: Boolean): JustScheduledDetails.ScheduleWebViewMode {
        val isApptReq = mode.equals("apptsched", ignoreCase = true)
        // An appointment request outranks the type. For example, mode "APPTSCHED" with type
        // Reschedule and no on-demand video gives ApptRequest. If on-demand video is detected, the
        // same call gives Reschedule instead.
        return if (isApptReq && !isOnDemandVideo) {
            JustScheduledDetails.ScheduleWebViewMode.ApptRequest
        } else if (type == SchedulingType.Reschedule) {
            JustScheduledDetails.ScheduleWebViewMode.Reschedule
        } else {
            JustScheduledDetails.ScheduleWebViewMode.Schedule
        }
    }


    private fun broadcastJustScheduled(fragment: MyChartWebViewFragment, justScheduledDetails: JustScheduledDetails) {
        // Ensure next appt location monitoring is restarted
        AppointmentLocationManager.setMonitoringStarted(false)
        // Reloads every registered web view so pages already open show the new appointment.
        val context = fragment.requireContext()
        WebViewUtil.reloadWebViews(context)
        // Broadcast success flag to any listeners
        val intent = Intent("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_SET_JUST_SCHEDULED_DETAILS")
        intent.putExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS", justScheduledDetails)
        BroadcastManager.sendLocalBroadcast(context, intent)
    }

    private fun handleScheduleResult(fragment: MyChartWebViewFragment, ecsn: String?, orgId: String?, justScheduledDetails: JustScheduledDetails) {
        // Stops loading first so the completion page does not keep rendering while navigation
        // happens.
        fragment.stopLoading()

        // Each branch below starts from the result's query map, so the destination screen receives
        // the just-scheduled details.
        val queryMap: HashMap<String, String> = justScheduledDetails.toQueryMap()

        // The detail-page route needs both a non-blank CSN and the APPTDETAILS point for the
        // active person. The detail screen already open is closed first so the deep link pushes a
        // fresh one.
        if (!StringUtils.isNullOrWhiteSpace(ecsn) && MyChartPerson.hasSecurityPoint("APPTDETAILS", ProxyUser.getActivePerson())) {
            // we have an eCSN, and we have appointment details security point so push to FA detail page
            BroadcastManager.sendLocalBroadcast(fragment.requireContext(), "epic.mychart.android.library.broadcast.FutureAppointmentFragment#ACTION_CLOSE_APPOINTMENT_DETAILS")
            queryMap["ecsn"] = ecsn!!
            // The organization id is added only when non-blank, so a same-organization appointment
            // sends no h2g_org_id.
            if (!StringUtils.isNullOrWhiteSpace(orgId)) {
                queryMap["h2g_org_id"] = orgId!!
            }

            val deepLinkUrl = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT, queryMap)
            DeepLinkManager.executeUrl(fragment.requireContext(), deepLinkUrl)
        } else if (MyChartPerson.hasSecurityPoint("APPTREVIEW", ProxyUser.getActivePerson())) {
            // otherwise, if we have appointment list security point, push to appointment list
            BroadcastManager.sendLocalBroadcast(fragment.requireContext(), "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_CLOSE_APPOINTMENT_LIST")
            val deepLinkUrl = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.VISITS, queryMap)
            DeepLinkManager.executeUrl(fragment.requireContext(), deepLinkUrl)
        } else {
            // With neither security point, the only feedback is a short toast. It appears only
            // when the success message resolves to non-blank text.
            val schedulingResult = AppointmentDisplayManager.getScheduledSuccessText(justScheduledDetails, false)
            schedulingResult.message?.resolveString(fragment.requireContext())?.let {
                if (!StringUtils.isNullOrWhiteSpace(it)) {
                    ToastUtil.makeText(fragment.requireContext(), schedulingResult.message!!.resolveString(fragment.requireContext()), Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Runs after every branch, so the scheduling web session always ends once the workflow
        // completes.
        fragment.logoutAndClose()
    }
}
