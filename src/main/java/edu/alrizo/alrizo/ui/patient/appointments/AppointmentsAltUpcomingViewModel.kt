/*
 * Drives the upcoming-appointments list: it builds a paged feed from AppointmentsDataSource and
 * hands that source callbacks that add loaded items, pick the error or empty cell, and create the
 * PAG and caregiver cells. onClicked routes a tapped item to tracking and then to an action:
 * check-in, pre-check-in, video visit, details, scheduling, or visitor guidelines. Results reach
 * the screen through LiveData and SingleLiveEvent refresh signals. Pre-check-in spans two calls:
 * isLaunchingEpicPreCheckIn stores the appointment and sets the reload flag, and a later
 * checkInWithEpic() with no arguments uses and clears it. A per-appointment failure counter
 * decides which video-visit error dialog appears.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.alrizo.patient.R
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.CheckIn
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.analyticsType
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.extension.launchCustomTabIntent
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.AppointmentAction
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentActionZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentCaregiverZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentsPag
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.patient.appointments.appointment.AppointmentActivity
import edu.alrizo.alrizo.ui.patient.appointments.pag.PagActivity
import edu.alrizo.alrizo.ui.patient.appointments.precheckin.PreCheckInActivity
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.TealiumHelper
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import java.util.Locale

/**
 * The identity and patient given here are captured by the paging source factory, so every data
 * source it creates uses these constructor values.
 */
class AppointmentsAltUpcomingViewModel
constructor(
    application: Application,
    identity: Identity?,
    patient: Patient?,
    private val includeCaregiverAppointments: Boolean = true,
) : BasePatientViewModel(application, identity, patient) {

    // Only appendAppointments writes this, and it only ever grows it; nothing in this class clears
    // it.
    private val appointmentItems = MutableLiveData<List<Any>?>()
    // Becomes true in isLaunchingEpicPreCheckIn and false in refreshData; nothing in this class
    // reads it.
    var shouldReloadAppointmentsOnResume: Boolean = false

    // Used as the default argument of checkInWithEpic, which clears it before launching, so a
    // stored appointment is consumed at most once.
    private var pendingPreCheckInAppointment: Appointment? = null

    // State for video visit errors
    private var videoErrorShownCount = 0
    // Starts null, so the first failure for an appointment with a non-null id always resets the
    // counter; an appointment with a null id matches this initial null and keeps the current
    // count.
    private var lastVideoErrorAppointmentId: String? = null

    // Each refresh wraps true in a new SingleLiveEvent so observers handle it once; refreshData
    // uses postValue, which LiveData accepts from any thread, such as the check-in status
    // callback.
    private val refreshDataEvent = MutableLiveData<SingleLiveEvent<Boolean>>()
    val refreshData: LiveData<SingleLiveEvent<Boolean>>
        get() = refreshDataEvent

    private val _appointmentToUpdate = MutableLiveData<Pair<Int, Appointment>>()
    val appointmentToUpdate: LiveData<Pair<Int, Appointment>>
        get() = _appointmentToUpdate

    // With pageSize 10 and prefetchDistance 5, the next page is requested once the user scrolls
    // within 5 items of the loaded end. The factory runs for every new paging source, for example
    // after an invalidation, so each refresh gets a fresh AppointmentsDataSource.
    // cachedIn(viewModelScope) keeps loaded pages while this view model lives.
    private val _pagingDataViewStates = Pager(
        config = PagingConfig(pageSize = 10, prefetchDistance = 5, enablePlaceholders = true),
        pagingSourceFactory = {
            AppointmentsDataSource(
                type = AppointmentsDataSource.Type.UPCOMING,
                identity = identity,
                patient = patient,
                adapterItemsProcessor = { list -> appendAppointments(list) },
                null,
                errorOrEmptyCellProvider = { e -> errorCellFor(e) },
                refreshKey = "Lazy",
                pagProvider = { createPagCell() },
                caregiverZoneProvider = { createCaregiverCell() },
            )
        }
    ).flow.cachedIn(viewModelScope).asLiveData() as MutableLiveData<PagingData<Any>>

    val pagingDataViewStates: LiveData<PagingData<Any>>
        get() = _pagingDataViewStates

    // A null exception makes e?.type null, so it falls to the else branch and yields the generic
    // retry cell.
    fun errorCellFor(e: AppointmentsDataSource.AppointmentsException?): CellErrorOrEmpty {
        return when (e?.type) {
            // Proxy errors are tracked as technical errors and get a cell whose action is NONE, so
            // onClicked ignores taps on it.
            AppointmentsDataSource.AppointmentsException.Type.MINOR_PROXY -> {
                trackTechnicalError(
                    screenName = getTrackingString(R.string.screen_name_patient_upcoming_appointments),
                    data = getTrackingString(R.string.cell_patient_appointments_message_view_proxy_error_detail),
                )
                proxyErrorCell
            }
            AppointmentsDataSource.AppointmentsException.Type.EMPTY -> {
                // An empty result is not tracked. When the current patient has an id, the cell
                // differs only in its button text; both cells offer REQUEST_APPOINTMENT.
                if (currentPatient.value?.id != null) noPatientAppointmentsCell else noAppointmentsCell
            }
            else -> {
                // Every other failure is tracked and shows errorCell, whose RETRY action leads to
                // refreshData through onClicked.
                trackTechnicalError(
                    screenName = getTrackingString(R.string.screen_name_patient_upcoming_appointments),
                    data = getTrackingString(R.string.cell_patient_appointments_message_view_error_detail),
                )
                errorCell
            }
        }
    }

    fun createCaregiverCell(): CellAppointmentCaregiverZone {
        return CellAppointmentCaregiverZone(true)
    }

    fun createPagCell(): CellAppointmentsPag {
        return CellAppointmentsPag(isDisabled = false)
    }

    // IM_HERE and WERE_HERE share the arrival check-in path. BEGIN opens the in-app pre-check-in
    // screen, while FINISH goes straight to the library's pre-check-in. Actions not listed are
    // ignored.
    private fun handleActionZone(
        appointment: Appointment,
        action: CellAppointmentActionZone,
    ) {
        when (action.action) {
            CellAppointmentActionZone.Action.IM_HERE,
            CellAppointmentActionZone.Action.WERE_HERE,
            -> startEpicArrivalCheckIn(appointment)
            CellAppointmentActionZone.Action.BEGIN -> openPreCheckIn(appointment)
            CellAppointmentActionZone.Action.FINISH -> checkInWithEpic(appointment)
            CellAppointmentActionZone.Action.JOIN_AVAILABLE -> fetchVideoUrl(appointment)
            CellAppointmentActionZone.Action.DETAILS -> openAppointmentDetails(appointment)
            else -> { /* do nothing */ }
        }
    }

    private fun openAppointmentDetails(appointment: Appointment) {
        val bundle = Bundle()
        // The appointment is passed as a Parcelable under the APPOINTMENT key, the same key
        // openPreCheckIn uses.
        bundle.putParcelable(
            "APPOINTMENT",
            appointment,
        )
        launchActivityIntent(AppointmentActivity::class.java, bundle = bundle, requestCode = 28)
    }

    private fun startEpicArrivalCheckIn(appointment: Appointment) {
        // Only SIGNED_IN and CHECKED_IN trigger refreshData to reload the list; every other status
        // and the second callback do nothing.
        EpicLibrary.registerAppointmentArrivalCheckInUpdates(
            { status ->
                when (status) {
                    CheckIn.ArrivalStatus.SIGNED_IN, CheckIn.ArrivalStatus.CHECKED_IN -> {
                        refreshData()
                    }
                    else -> {
                        // No action needed for other statuses
                    }
                }
            },
            {
                // no-op
            },
        )
        // The alert receives the appointment's CSNU identifier, its start time (possibly null),
        // and USER_INITIATED. The !! on currentPatient throws if no patient is loaded.
        launchEpicFunction { context ->
            EpicLibrary.showCheckInAlertForAppointment(
                context,
                currentPatient.value!!,
                appointment.getAppointmentIdentifier(Appointment.IdentifierType.CSNU),
                appointment.dates?.startDateTime,
                WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED,
                defaultEpicFunctionalityListener,
            )
        }
    }

    // Reached from the empty-list cells through their REQUEST_APPOINTMENT action; it requires a
    // loaded patient because of the !!.
    fun requestAppointment() {
        launchEpicFunction { context ->
            EpicLibrary.launchAppointmentScheduling(
                currentPatient.value!!,
                context,
                defaultEpicFunctionalityListener,
            )
        }
    }

    // The default is evaluated at call time, so calling with no arguments uses the appointment
    // stored by isLaunchingEpicPreCheckIn.
    fun checkInWithEpic(appointment: Appointment? = pendingPreCheckInAppointment) {
        // Cleared before the CSNU check, so an appointment without a CSNU is dropped and nothing
        // launches.
        pendingPreCheckInAppointment = null
        appointment?.getAppointmentIdentifier(Appointment.IdentifierType.CSNU)?.let { csnu ->
            launchEpicFunction { context ->
                EpicLibrary.launchPreCheckIn(
                    currentPatient.value!!,
                    csnu,
                    context,
                    AppointmentsAltUpcomingViewModelFinishPreCheckInClosure1x1x1(this),
                )
            }
        }
    }

    private fun fetchVideoUrl(appointment: Appointment) {
        // Without a patient or an appointment id, nothing happens and no error dialog is shown; a
        // missing video-visit id is sent as an empty string.
        if (currentPatient.value != null && appointment.id != null) {
            // On success, the counter goes back to 0 so the next failure starts with the first
            // dialog again, and the URL opens as an external ACTION_VIEW intent while the current
            // screen stays open. Any failure goes to showVideoVisitError.
            EpicLibrary.getVideoUrl(
                currentPatient.value!!,
                getApplication(),
                appointment.videoVisitInformation?.id ?: "",
                appointment.id!!,
                onSuccess = { videoUrl ->
                    videoErrorShownCount = 0
                    onNewIntent(
                        AppIntent(
                            intent = Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)),
                            shouldFinishCurrentActivity = false,
                            isExternalIntent = true,
                        ),
                    )
                },
                onFailure = {
                    showVideoVisitError(appointment)
                },
            )
        }
    }

    // Reached when onClicked receives a plain String; the event is tracked before the custom tab
    // opens.
    fun openVisitorGuidelines(url: String) {
        trackAppointmentEvent(
            event = getTrackingString(R.string.event_appointments),
            eventType = getTrackingString(R.string.event_type_appointments_upcoming),
            eventDetail = getTrackingString(R.string.event_detail_appointments_visitor_guidelines),
        )
        launchCustomTabIntent(url)
    }

    // Builds a new list of the old items followed by the new ones, for example [a, b] plus [c]
    // gives [a, b, c]. A null argument still assigns a fresh copy with the same content. Assigning
    // value is a LiveData setValue, which must run on the main thread.
    fun appendAppointments(appointments: List<Any>?) {
        val itemsList = mutableListOf<Any>()
        appointmentItems.value?.let { itemsList.addAll(it) }
        appointments?.let { itemsList.addAll(it) }
        appointmentItems.value = itemsList.toList()
    }

    fun openPagScreen() {
        trackAppointmentEvent(
            event = getTrackingString(R.string.event_appointments),
            eventType = getTrackingString(R.string.event_type_appointments_upcoming),
            eventDetail = getTrackingString(R.string.event_detail_appointments_pag),
        )
        launchActivityIntent(PagActivity::class.java)
    }

    // Only action-zone actions are tracked. The action's text resource becomes lowercase with
    // Locale.US, so the result does not depend on the device locale; with no action, the text is
    // empty.
    fun trackActionClick(action: AppointmentAction) {
        val zone = action.action
        if (zone is CellAppointmentActionZone) {
            val actionText = zone.action?.let { getTrackingString(it.textId) } ?: ""
            trackAppointmentEvent(
                event = getTrackingString(R.string.event_additional_patient_actions),
                eventType = action.appointment.analyticsType(),
                eventDetail =
                    String.format(
                        getTrackingString(R.string.event_detail_appointment_card_action),
                        actionText.lowercase(Locale.US),
                        action.appointment.analyticsType(),
                    ),
            )
        }
    }

    internal fun getProviderImageUrl(appointment: Appointment): String {
        // A null session id is passed through unchanged when no identity is loaded.
        return appointment.getProviderImageUrl(currentIdentity.value?.sessionId)
    }

    // Items of any other type, including null, are ignored.
    fun onClicked(item: Any?) {
        when (item) {
            is AppointmentAction -> {
                // Tracking runs before the action; an AppointmentAction without an action zone
                // falls back to opening details.
                trackActionClick(item)
                val zone = item.action
                if (zone is CellAppointmentActionZone) {
                    handleActionZone(item.appointment, zone)
                } else {
                    openAppointmentDetails(item.appointment)
                }
            }
            is CellErrorOrEmpty -> {
                when (item.actionType) {
                    CellErrorOrEmpty.Action.RETRY -> refreshData()
                    CellErrorOrEmpty.Action.REQUEST_APPOINTMENT -> requestAppointment()
                    // CLOSE sends an intent that finishes the current activity.
                    CellErrorOrEmpty.Action.CLOSE -> onNewIntent(AppIntent(shouldFinishCurrentActivity = true))
                    CellErrorOrEmpty.Action.NONE -> {
                        /* no-op */
                    }
                }
            }
            is CellAppointmentsPag -> {
                openPagScreen()
            }
            is String -> {
                openVisitorGuidelines(item)
            }
        }
    }

    // Requesting a refresh clears the reload-on-resume flag, since the reload is already underway.
    internal fun refreshData() {
        refreshDataEvent.postValue(SingleLiveEvent(true))
        shouldReloadAppointmentsOnResume = false
    }

    // Must be called before checkInWithEpic() with no arguments, otherwise that call has no
    // appointment and does nothing.
    internal fun isLaunchingEpicPreCheckIn(appointment: Appointment) {
        shouldReloadAppointmentsOnResume = true
        pendingPreCheckInAppointment = appointment
    }

    /**
     * Shows video visit error dialogs:
     * - First error: show cannot fetch video details dialog
     * - Second attempt for the same appointment: show can't connect to video visit with contact support option
     * - Third+: same as second (keeps offering contact support)
     */
    private fun showVideoVisitError(appointment: Appointment) {
        // Reset counter if appointment changed
        if (appointment.id != lastVideoErrorAppointmentId) {
            // For failures on A, A, then B, the dialogs are: fetch-failed, contact support, then
            // fetch-failed again, because B resets the count.
            lastVideoErrorAppointmentId = appointment.id
            videoErrorShownCount = 0
        }

        // Only a count of 0 shows the shared fixed dialog; any count of 1 or more shows the
        // contact-support dialog.
        if (videoErrorShownCount == 0) {
            showAppDialog(videoFetchFailedDialog)
            videoErrorShownCount++
        } else {
            // This dialog is built here on every failure so its message and contact button match
            // the current appointment before it is shown.
            val contactSupportDialog =
                AppAlertDialog(true)
                    .setTitle(R.string.fragment_appointment_videourl_fetch_failed_error_title)
                    .setPositiveButton(R.string.ok) {
                        // no-op positive
                    }
            // A missing error description shows an empty message. The contact button dials only
            // when a phone number exists, then tracks the call link; without a number, the tap
            // does nothing.
            contactSupportDialog
                .setMessage(appointment.videoVisitInformation?.errorDescription ?: "")
                .setNegativeButton(R.string.fragment_appointment_contact_support) {
                    appointment.videoVisitInformation?.phoneNumber?.let { phoneNumber ->
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
                        onNewIntent(AppIntent(intent = intent, shouldFinishCurrentActivity = false, isExternalIntent = true))
                        trackCallLink(
                            getTrackingString(R.string.screen_name_patient_upcoming_appointments),
                            phoneNumber,
                        )
                    }
                }
            showAppDialog(contactSupportDialog)
            // The count keeps rising past 1; because only 0 is special, later failures for the
            // same appointment keep showing the contact-support dialog.
            videoErrorShownCount++
        }
    }

    private fun openPreCheckIn(appointment: Appointment) {
        val bundle = Bundle()
        bundle.putParcelable(
            "APPOINTMENT",
            appointment,
        )
        // Unlike openAppointmentDetails, this screen is started with
        // RequestCode.START_PRE_CHECK_IN.
        launchActivityIntent(PreCheckInActivity::class.java, bundle = bundle, requestCode = RequestCode.START_PRE_CHECK_IN)
    }

    // Tracks an event on the upcoming appointments screen
    private fun trackAppointmentEvent(
        event: String = getTrackingString(R.string.event_additional_patient_actions),
        eventType: String,
        eventDetail: Any,
    ) {
        // Every event carries this screen's name, and its details sit under the keys event,
        // event_type and event_detail.
        TealiumHelper.trackEvent(
            getTrackingData(
                screenName = getTrackingString(R.string.screen_name_patient_upcoming_appointments),
                detailData =
                    mapOf(
                        "event" to event,
                        "event_type" to eventType,
                        "event_detail" to eventDetail,
                    ),
            ),
        )
    }

    // These objects are shared by all instances, so errorCellFor returns the same cell object each
    // time for a given case.
    companion object {
        /**
         * Its message is fixed, unlike the contact-support dialog, which is rebuilt for each
         * failure with that appointment's details.
         */
        private val videoFetchFailedDialog =
            AppAlertDialog(true)
                .setTitle(R.string.fragment_appointment_videourl_fetch_failed_error_title)
                .setMessage(R.string.fragment_appointment_videourl_fetch_failed_error)
                .setPositiveButton(R.string.ok) { }

        // Error cells used for appointments list states
        private val errorCell =
            CellErrorOrEmpty(
                message = VarArgResourceString(R.string.cell_patient_appointments_message_view_error),
                detail = VarArgResourceString(R.string.cell_patient_appointments_message_view_error_detail),
                icon = R.drawable.layer_list_info_icon_phone_alert,
                actionText =
                    VarArgResourceString(
                        R.string.cell_patient_appointments_message_view_error_button_action,
                    ),
                actionType = CellErrorOrEmpty.Action.RETRY,
            )

        private val noAppointmentsCell =
            CellErrorOrEmpty(
                message = VarArgResourceString(R.string.cell_patient_appointments_message_view_no_appointments),
                detail = VarArgResourceString(R.string.cell_patient_appointments_message_view_no_appointments_detail),
                icon = R.drawable.layer_list_appointments_icon_phone_info,
                actionText =
                    VarArgResourceString(
                        R.string.cell_patient_appointments_message_view_no_appointments_button_action,
                    ),
                actionType = CellErrorOrEmpty.Action.REQUEST_APPOINTMENT,
            )

        /**
         * The same as noAppointmentsCell except for the button text; errorCellFor picks it when
         * the current patient has an id.
         */
        private val noPatientAppointmentsCell =
            CellErrorOrEmpty(
                message = VarArgResourceString(R.string.cell_patient_appointments_message_view_no_appointments),
                detail = VarArgResourceString(R.string.cell_patient_appointments_message_view_no_appointments_detail),
                icon = R.drawable.layer_list_appointments_icon_phone_info,
                actionText =
                    VarArgResourceString(
                        R.string.cell_patient_appointments_message_view_no_patient_appointments_button_action,
                    ),
                actionType = CellErrorOrEmpty.Action.REQUEST_APPOINTMENT,
            )

        /**
         * Its NONE action means tapping this cell does nothing in onClicked.
         */
        private val proxyErrorCell =
            CellErrorOrEmpty(
                message = VarArgResourceString(R.string.cell_patient_appointments_message_view_proxy_error),
                detail = VarArgResourceString(R.string.cell_patient_appointments_message_view_proxy_error_detail),
                icon = R.drawable.layer_list_info_icon_phone_alert,
                actionText =
                    VarArgResourceString(
                        R.string.cell_patient_appointments_message_view_proxy_error_button_action,
                    ),
                actionType = CellErrorOrEmpty.Action.NONE,
            )
    }
}
