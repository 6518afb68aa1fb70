/*
 * Runs the self-arrival check-in web page and turns its outcome into app-side state. The secondary
 * constructor stores a CheckInData in args, and both handlers read it back under the same key;
 * with the no-argument constructor it is absent, so the steps that need an appointment are
 * skipped. onCreateView marks monitoring as started, onWebViewStateChanged maps an end state to an
 * arrival status, tells the check-in listener and sends broadcasts, and
 * shouldOverrideAllowedPageLoad catches snooze and cancel URLs and closes the activity instead of
 * loading them. onWorkflowCompleteAndClose refreshes monitoring when the page completes and
 * closes.
 */
package epic.mychart.android.library.location

import android.net.Uri
import android.os.Bundle

import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus
import epic.mychart.android.library.location.models.CheckInData
import epic.mychart.android.library.utilities.AppPreferences

class AppointmentArrivalWebManager() : MyChartWebViewFragmentManager() {

    /**
     * The data is kept in the fragment arguments bundle, so each handler reads it from args rather
     * than from a field.
     */
    constructor(checkInData: CheckInData) : this() {
        val webBundle = Bundle()
        webBundle.putParcelable(CHECKIN_DATA_KEY, checkInData)
        args = webBundle
    }

    /**
     * Both flags are set before super runs, so they already hold while the web page is being
     * built.
     */
    override fun onCreateView(fragment: MyChartWebViewFragment) {
        //When the page is created the update process is not in progress and monitoring has started
        AppointmentLocationManager.setUpdateInProgress(false)
        AppointmentLocationManager.setMonitoringStarted(true)
        super.onCreateView(fragment)
    }

    override fun onWebViewStateChanged(fragment: MyChartWebViewFragment, state: String?) {
        val checkInDetails: CheckInData? = args.getParcelableCompat(CHECKIN_DATA_KEY, CheckInData::class.java)

        // The match is case-sensitive, so "selfarrivalnotarrived" is not treated as not-arrived
        // and falls through to the ERROR branch below. A null or empty state also returns without
        // notifying anyone.
        if (state.equals(NOT_ARRIVED_STATE, ignoreCase = false) || state.isNullOrEmpty()) {
            // This is not an "end state" for the web page.
            return
        }

        // Only exact matches of the two constants give SIGNED_IN or CHECKED_IN; any other
        // non-empty state, such as "Foo", is reported as ERROR.
        var arrivalState: WPAPIAppointmentArrivalStatus
        if (state == SELF_ARRIVAL_SIGNED_IN_STATE) {
            arrivalState = WPAPIAppointmentArrivalStatus.SIGNED_IN
        } else if (state == SELF_ARRIVAL_CHECKED_IN_STATE) {
            arrivalState = WPAPIAppointmentArrivalStatus.CHECKED_IN
        } else {
            arrivalState = WPAPIAppointmentArrivalStatus.ERROR

            // If there was an error, then refresh monitoring for the org.
            if (checkInDetails != null) {
                // Monitoring is refreshed for the organisation of this appointment, identified by
                // its csn.
                AppointmentArrivalMonitoringManager.refreshOrgMonitoring(fragment.context, checkInDetails.csn)

                // Also add the appointment to the arrival blacklist.
                val appointments = AppPreferences.getStringSet(ARRIVAL_BLACKLIST_KEY);
                // The set is read, changed and written back under the same key; adding a csn that
                // is already present leaves the stored set unchanged.
                appointments.add(checkInDetails.csn)
                AppPreferences.putStringSet2(ARRIVAL_BLACKLIST_KEY, appointments)
            }
        }

        // Let the listener know the check-in workflow finished.
        val checkInListener = AppointmentLocationManager.getCheckInListener()
        // Nothing is sent if no listener is registered.
        checkInListener?.didFinishCheckInWorkflow(arrivalState)

        // Let the world know we've finished the appointment arrival workflow
        fragment.context?.let { context ->
            BroadcastManager.sendLocalBroadcast(context, "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS")
            // The broadcasts go out only while the fragment still has a context; a detached
            // fragment skips them, but the listener above has already been told.
            BroadcastManager.sendLocalBroadcast(context, "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED")
        }
        super.onWebViewStateChanged(fragment, state)
    }

    override fun onWorkflowCompleteAndClose(fragment: MyChartWebViewFragment) {
        //Workflow completed, refresh monitoring
        AppointmentLocationManager.refreshMonitoring(fragment.context)
        super.onWorkflowCompleteAndClose(fragment)
    }

    /**
     * Popups may not interrupt this workflow.
     */
    override fun allowPopupInterruption(): Boolean = false

    override fun shouldOverrideAllowedPageLoad(
        fragment: MyChartWebViewFragment,
        uri: Uri?,
        isNewWebView: Boolean
    ): Boolean {
        // Each flag is false when its parameter is missing, and all three are null when uri is
        // null, so then no branch below matches and super decides.
        val cancelled: Boolean? = uri?.getBooleanQueryParameter(WORKFLOW_CANCELLED, false)
        val snoozed: Boolean? = uri?.getBooleanQueryParameter(SNOOZED, false)
        val snoozeCancelled: Boolean? = uri?.getBooleanQueryParameter(SNOOZE_CANCELLED, false)
        val checkInDetails: CheckInData? = args.getParcelableCompat(CHECKIN_DATA_KEY, CheckInData::class.java)

        // The checks run in order, so snoozed wins. For example,
        // "?snoozed=true&workflowCancelled=true" only snoozes. Returning true stops the page load.
        if (snoozed == true){
            //The user has snoozed their workflow: snooze the arrival and close the page.
            checkInDetails?.let {checkinData ->
                AppointmentArrivalMonitoringManager.snoozeArrival(fragment.context, checkinData.monitoredAppointment)
            }
            fragment.activity?.finish()
            return true
        } else if (snoozeCancelled == true) {
            // Let the listener know the check-in workflow was cancelled.
            val checkInListener = AppointmentLocationManager.getCheckInListener()
            // Unlike a plain cancel, a cancelled snooze also blacklists the appointment by its
            // csn.
            checkInListener?.didCancelCheckInWorkflow()

            checkInDetails?.let { checkinData ->
                AppointmentLocationManager.blacklistAppointment(fragment.context, checkinData.csn)
            }
            fragment.activity?.finish()
            return true
        } else if (cancelled == true) {
            //User has choose to cancel the workflow
            // Let the listener know the check-in workflow was cancelled.
            val checkInListener = AppointmentLocationManager.getCheckInListener()
            checkInListener?.didCancelCheckInWorkflow()
            fragment.activity?.finish()
            return true
        }
        // Any other URL is left to the base class.
        return super.shouldOverrideAllowedPageLoad(fragment, uri, isNewWebView)
    }

    companion object {
        private const val CHECKIN_DATA_KEY = "AppointmentArrivalBundleCheckinData"
        private const val ARRIVAL_BLACKLIST_KEY = "wp_arrival_blacklist"

        private const val NOT_ARRIVED_STATE = "SelfArrivalNotArrived"
        private const val SELF_ARRIVAL_SIGNED_IN_STATE = "SelfArrivalSignedIn"
        private const val SELF_ARRIVAL_CHECKED_IN_STATE = "SelfArrivalCheckedIn"

        private const val WORKFLOW_CANCELLED = "workflowCancelled"
        private const val SNOOZED = "snoozed"
        private const val SNOOZE_CANCELLED = "snoozeCancelled"
    }
}
