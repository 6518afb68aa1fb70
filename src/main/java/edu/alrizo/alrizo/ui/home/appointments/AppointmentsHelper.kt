/*
 * Drives the home screen's upcoming-appointments card: it fetches appointments for the current
 * key, turns them into a card item, routes taps to navigation with analytics, and handles joining
 * video visits. loadAppointmentData takes a key from the manager, and
 * retrieveAndProcessAppointments stores it in appointmentsKey before fetching, then asks the home
 * screen to rebuild when a non-empty list comes back. getItem later reads that same key to build
 * the card. appointmentsKey, failureCount, lastAppointmentId and monitoredAppointmentCsn are
 * mutable state shared across calls, so a key must be stored before getItem, getAppointments or
 * hasAppointments return anything.
 */
package edu.alrizo.alrizo.ui.home.appointments

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.home.HelperParams
import edu.alrizo.alrizo.ui.home.HomeScreenHelper
import edu.alrizo.alrizo.ui.home.appointments.models.ActionButtonCellData
import edu.alrizo.alrizo.ui.home.appointments.models.ActionCellData
import edu.alrizo.alrizo.ui.home.appointments.models.AppointmentAction
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsItem
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.NavProperties
import edu.alrizo.alrizo.utility.appointments.AppointmentsKey
import edu.alrizo.alrizo.utility.appointments.AppointmentsManager
import edu.alrizo.alrizo.utility.appointments.appointmentsKeyOrNull
import edu.alrizo.alrizo.utility.navigation.FeaturePathId
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import epic.mychart.android.library.api.interfaces.IWPAppointment
import java.util.Locale
import javax.inject.Inject

/**
 * params goes to the base class and is also kept as helperParams for use in this class's own
 * methods.
 */
class AppointmentsHelper @Inject constructor(
    private val appointmentsManager: AppointmentsManager,
    params: HelperParams
) : HomeScreenHelper(params) {

    private val helperParams = params

    /**
     * Shown on the first failed video URL fetch for an appointment; it is built once and reused,
     * and its OK button only reports analytics.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal val videoVisitFirstTimeFailureDialog =
        AppAlertDialog(true).setTitle(R.string.fragment_appointment_videourl_fetch_failed_error_title)
            .setMessage(R.string.fragment_appointment_videourl_fetch_failed_error)
            .setPositiveButton(R.string.ok) { trackFirstFailureOkTapped() }

    /**
     * Shown on second and later failures; it has no message here because
     * handleJoinVideoFailureError sets the message and negative button on this shared instance
     * each time before showing it.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal val videoVisitSecondTimeFailureDialog =
        AppAlertDialog(true).setTitle(R.string.fragment_appointment_videourl_fetch_failed_error_title)
            .setPositiveButton(R.string.ok) { trackSecondFailureOkTapped() }

    // region Helper Properties
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal var appointmentsKey: AppointmentsKey? = null
    /**
     * Counts failed video URL fetches for lastAppointmentId; a successful launch or a failure for
     * a different appointment resets it to zero.
     */
    private var failureCount = 0
    /**
     * CSN reported by the location monitoring callback; updateCheckInMonitoring marks the
     * appointment whose CSNU identifier matches it.
     */
    internal var monitoredAppointmentCsn: String? = null
    private var lastAppointmentId: String? = null
    // endregion

    // region Public functions
    fun clearKey() {
        // After clearing, getItem and getAppointments return null and hasAppointments returns
        // false, and the next loadAppointmentData call fetches again because
        // shouldRetrieveAppointments sees a different key.
        appointmentsKey = null
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun getAppointments(): List<Appointment>? {
        val listOfAppointments = appointmentsKey?.let { key ->
            appointmentsManager.getAppointments(key)
        }

        // The manager result is untyped, so the cast happens only after every element is checked
        // to be an Appointment; an empty list passes that check and is returned empty.
        return if (listOfAppointments?.isListOfAppointments() == true) listOfAppointments as List<Appointment>
        else null
    }

    internal fun getItem(patient: Patient?): Any? {
        val listOfAppointments = appointmentsKey?.let { key ->
            appointmentsManager.getAppointments(key)
        }

        // Side effects run only when the manager holds a list of appointments, even an empty one:
        // location updates are requested and an impression is tracked on each call, then the raw
        // list is converted along with the proxy flag.
        return if (listOfAppointments?.isListOfAppointments() == true) {
            helperParams.launchEpicFunction { context ->
                requestAppointmentLocationUpdates(context, patient)
            }
            trackImpression()
            HomeAppointmentsItem().fromListOfAppointments(
                listOfAppointments as List<*>,
                isProxyAppointment(appointmentsKey), patient
            )
        } else null
    }

    internal fun hasAppointments(): Boolean = appointmentsKey?.let { key ->
        appointmentsManager.hasAppointments(key)
    } ?: false

    /**
     * A key counts as proxy only when it has a proxy id that differs from the patient id; proxyId
     * "A" with patientId "B" is proxy, while a null proxyId or one equal to patientId is not.
     */
    fun isProxyAppointment(key: AppointmentsKey?) = if (key == null) false
    else (key.proxyId != null && key.proxyId != key.patientId)

    fun launchImHere(
        appointment: Appointment,
        patient: Patient,
        epicListener: EpicLibrary.EpicFunctionalityListener
    ) {
        // launchEpicFunction supplies the Context that the check-in alert needs.
        helperParams.launchEpicFunction { context ->
            showCheckInAlert(patient, appointment, epicListener, context)
        }
    }

    fun launchVideoAppointment(
        appointment: Appointment?,
        patient: Patient?,
        context: Application
    ) {
        // Does nothing when the patient, the appointment or its id is missing; a missing video
        // visit id is sent as an empty string instead.
        if (patient != null && appointment != null) {
            val appointmentId = appointment.id
            if (appointmentId != null) {
                val visitId = appointment.videoVisitInformation?.id ?: ""
                // Success opens the URL and resets the failure count; failure records analytics
                // and shows the escalating dialog.
                EpicLibrary.getVideoUrl(patient, context, visitId, appointmentId,
                    { url -> launchVideoUrl(url) },
                    { handleVideoUrlFailure(appointment) })
            }
        }
    }

    internal suspend fun loadAppointmentData(appointmentsManager: AppointmentsManager) {
        // Returns without any work when the manager has no key.
        val appointmentsKey = appointmentsManager.appointmentsKeyOrNull ?: return
        // Skips the fetch when the key is unchanged and the home screen is not in an error state.
        if (shouldRetrieveAppointments(appointmentsKey)) {
            retrieveAndProcessAppointments(appointmentsKey)
        }
    }

    /**
     * Only ActionCellData with the details or list actions navigate, by path string; every other
     * item type or action is ignored.
     */
    internal fun onClick(item: Any, tag: ViewHolderActionTag = ViewHolderActionTag.UNDEFINED) {
        when (item) {
            is HomeAppointmentsItem -> { /* no-op */ }
            is ActionCellData -> {
                when (item.action) {
                    AppointmentAction.APPOINTMENT_DETAILS -> {
                        helperParams.launchPath(FeaturePathId.APPOINTMENT.path)
                    }
                    AppointmentAction.VIEW_APPOINTMENTS -> {
                        helperParams.launchPath(FeaturePathId.APPOINTMENTS.path)
                    }
                    else -> { /* no-op */ }
                }
            }
        }
    }

    /**
     * Takes the appointment, action and analytics label from either cell type; any other item
     * leaves action null, which lands in the no-op branch.
     */
    fun resolveHomeAppointmentsCardAction(item: Any) {
        val appointment: Appointment?
        val action: AppointmentAction?
        var analyticsTag: String? = ""

        when (item) {
            is ActionCellData -> {
                appointment = item.appointment
                action = item.action
                // The label is the tracking string for the title's resource id, or empty when the
                // title or its id is absent; sendAnalytics lowercases it later.
                analyticsTag = item.actionTitle?.stringId?.let { getTrackingString(it) } ?: ""
            }
            is ActionButtonCellData -> {
                appointment = item.appointment
                action = item.action
                analyticsTag = item.buttonTitle?.stringId?.let { getTrackingString(it) } ?: ""
            }
            else -> {
                appointment = null
                action = null
            }
        }

        // The bundle carries the appointment under APPOINTMENT and its id under APPOINTMENT_ID,
        // each added only when the value is non-null.
        val bundle = Bundle()
        appointment?.let { bundle.putParcelable("APPOINTMENT", it) }
        appointment?.id?.let { bundle.putString("APPOINTMENT_ID", it) }

        when (action) {
            AppointmentAction.VIEW_APPOINTMENTS -> {
                sendAnalytics(analyticsTag)
                // The appointments list opens with a new empty Bundle rather than the appointment
                // bundle.
                helperParams.launchPathWithNavProperties(
                    NavProperties(
                        FeaturePathId.APPOINTMENTS,
                        Bundle()
                    )
                )
            }
            AppointmentAction.APPOINTMENT_DETAILS -> {
                sendAnalytics(analyticsTag)
                helperParams.launchPathWithNavProperties(
                    NavProperties(
                        FeaturePathId.APPOINTMENT_DETAILS,
                        bundle
                    )
                )
            }
            AppointmentAction.PRE_CHECK_IN -> {
                sendAnalytics(analyticsTag)
                helperParams.launchPathWithNavProperties(
                    NavProperties(
                        FeaturePathId.PRECHECKIN,
                        bundle
                    )
                )
            }
            AppointmentAction.IM_HERE -> {
                sendAnalytics(analyticsTag)
                helperParams.launchPathWithNavProperties(
                    NavProperties(
                        FeaturePathId.HELLOPATIENT,
                        bundle
                    )
                )
            }
            AppointmentAction.VIDEO_VISIT -> {
                sendAnalytics(analyticsTag)
                helperParams.launchPathWithNavProperties(
                    NavProperties(
                        FeaturePathId.VIDEOVISIT,
                        bundle
                    )
                )
            }
            AppointmentAction.E_VISIT -> {
                sendAnalytics(analyticsTag)
                helperParams.launchPathWithNavProperties(
                    NavProperties(
                        FeaturePathId.EXPRESSCAREONLINE,
                        bundle
                    )
                )
            }
            // These cases send no analytics and navigate nowhere.
            null,
            AppointmentAction.NAV_TO_LOCATION,
            AppointmentAction.BLOCKED_ACTION -> { /* no-op */
            }
        }
    }
    // endregion

    // region Private functions
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun handleJoinVideoFailureError(appointment: Appointment) {
        // Switching to a different appointment restarts escalation, so its first failure shows the
        // plain dialog again.
        if (appointment.id != lastAppointmentId) {
            lastAppointmentId = appointment.id
            failureCount = 0
        }
        // Example: the first failure for appointment X shows the first dialog and sets the count
        // to 1; a second failure for X shows the support dialog, and since the count keeps growing
        // every later failure uses it too until a success or another appointment resets it.
        when (failureCount) {
            0 -> {
                helperParams.showAppDialog(videoVisitFirstTimeFailureDialog)
                failureCount++
            }
            else -> {
                // The message is the appointment's error description, or empty when none is given;
                // the support button is rebound to this appointment each time.
                val force = appointment.videoVisitInformation?.errorDescription ?: ""
                videoVisitSecondTimeFailureDialog.setMessage(force).setNegativeButton(
                    R.string.fragment_appointment_contact_support
                ) { callVideoVisitPhone(appointment) }
                helperParams.showAppDialog(videoVisitSecondTimeFailureDialog)
                failureCount++
            }
        }
    }

    private fun callVideoVisitPhone(appointment: Appointment) {
        // Nothing is dialed or tracked when the appointment has no phone number; ACTION_DIAL opens
        // the dialer with the number filled in rather than placing the call.
        appointment.videoVisitInformation?.phoneNumber?.let { phoneNumber ->
            helperParams.launchExternalUri(
                "tel:$phoneNumber",
                false,
                Intent.ACTION_DIAL
            )
            helperParams.trackCallLink(
                getTrackingString(R.string.screen_name_patient_home),
                phoneNumber,
            )
        }
    }

    private fun showCheckInAlert(
        patient: Patient,
        appointment: Appointment,
        epicListener: EpicLibrary.EpicFunctionalityListener,
        context: Context
    ) {
        // Identifies the appointment by its CSNU identifier and start time and marks the arrival
        // as user initiated.
        EpicLibrary.showCheckInAlertForAppointment(
            context,
            patient,
            appointment.getAppointmentIdentifier(Appointment.IdentifierType.CSNU),
            appointment.dates?.startDateTime,
            WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED,
            epicListener
        )
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun requestAppointmentLocationUpdates(context: Context, patient: Patient?) {
        // Requests updates only when EpicLibrary.isLoggedIn() is true and a patient is known.
        if (EpicLibrary.isLoggedIn() && patient != null) {
            // A null appointment in the callback leaves the monitored CSN and all check-in flags
            // unchanged.
            EpicLibrary.requestAppointmentLocationUpdates(patient, context) { appointment: IWPAppointment? ->
                if (appointment != null) {
                    monitoredAppointmentCsn = appointment.csn
                    updateCheckInMonitoring()
                }
            }
        }
    }

    private fun updateCheckInMonitoring() {
        // Every loaded appointment is rewritten, so only the one whose CSNU identifier equals the
        // monitored CSN ends with isBeingMonitored true and all others are cleared.
        getAppointments()?.forEach { appointment ->
            val isAppointmentBeingMonitored = monitoredAppointmentCsn != null
                && appointment.getAppointmentIdentifier(Appointment.IdentifierType.CSNU) == monitoredAppointmentCsn

            if (isAppointmentBeingMonitored) {
                appointment.checkIn?.isBeingMonitored = true
            } else {
                appointment.checkIn?.isBeingMonitored = false
            }
        }
    }

    private fun launchVideoUrl(videoUrl: String) {
        // A successful fetch resets escalation, so the next failure shows the first dialog again.
        failureCount = 0
        helperParams.launchExternalUri(
            videoUrl,
            false,
            Intent.ACTION_VIEW
        )
    }

    private fun handleVideoUrlFailure(appointment: Appointment) {
        helperParams.sendAnalytics(
            getTrackingString(R.string.event_video_appointment_alert),
            getTrackingString(R.string.event_type_video_url_failure),
            getTrackingString(R.string.event_detail_unknown_apo_failure),
            null
        )
        handleJoinVideoFailureError(appointment)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal suspend fun retrieveAndProcessAppointments(key: AppointmentsKey) {
        // The key is stored before the fetch, so getItem reads this key once the callback triggers
        // a rebuild, and repeat loads with the same key are skipped unless the screen is in an
        // error state.
        appointmentsKey = key
        appointmentsManager.retrieveAppointmentsForKey(key) { appointments ->
            rebuildHomeIfValidList(appointments)
        }
    }

    /**
     * Fetches when the key differs from the stored one, or when the home screen is in an error
     * state even for the same key; the same key with no error gives false.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun shouldRetrieveAppointments(key: AppointmentsKey): Boolean =
        !(appointmentsKey == key && !helperParams.isErrorState())

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun sendAnalytics(analyticsName: String?) {
        // A null label is sent as "unknown", while an empty label stays empty.
        helperParams.sendAnalytics(
            getTrackingString(R.string.home_screen_header_view_event_type),
            getTrackingString(R.string.upcoming_appointments_event_type),
            analyticsName?.lowercase() ?: "unknown",
            null
        )
    }

    private fun rebuildHomeIfValidList(appointments: Any?) {
        // Rebuilds only for a non-empty list; unlike getItem, the elements are not type-checked
        // here.
        if (appointments.isValidAppointmentList()) {
            helperParams.rebuildHomeScreen()
        }
    }

    /**
     * Both dialog OK handlers send identical events.
     */
    private fun trackFirstFailureOkTapped() {
        helperParams.sendAnalytics(
            getTrackingString(R.string.event_video_appointment_alert_button_engaged),
            getTrackingString(R.string.ok).lowercase(Locale.ROOT),
            getTrackingString(R.string.event_detail_unknown_apo_failure),
            null
        )
    }

    private fun trackSecondFailureOkTapped() {
        helperParams.sendAnalytics(
            getTrackingString(R.string.event_video_appointment_alert_button_engaged),
            getTrackingString(R.string.ok).lowercase(Locale.ROOT),
            getTrackingString(R.string.event_detail_unknown_apo_failure),
            null
        )
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun trackImpression() {
        helperParams.sendAnalytics(
            getTrackingString(R.string.alerts_inline_home_event_impression),
            getTrackingString(R.string.alerts_inline_home_event_type_impression),
            getTrackingString(R.string.alerts_inline_home_event_detail_impression),
            null
        )
    }
    // endregion
}
