/*
 * Backs the upcoming-appointments screen. A Pager builds a fresh AppointmentsDataSource whose
 * callbacks return to this view model: each loaded batch goes to updateListItems, the update offer
 * is read through appointmentUpdateOffer, and load failures become cells through getErrorCell.
 * Item clicks come in through onClicked and lead to screen launches, Epic library flows, dialogs
 * or analytics events. listItems keeps its own running copy of loaded items so that check-in
 * monitoring changes can be posted by index. reloadOnResume, pendingPreCheckInAppointment and the
 * video-dialog counter carry state between a launched flow and what happens when the user comes
 * back.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.filter
import com.alrizo.patient.R
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.activity.patient.FastPassWebViewUrlActivity
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.CheckIn
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.analyticsType
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.extension.launchCustomTabIntent
import edu.alrizo.alrizo.task.ScheduleAppointmentRemindersAsyncTask
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.AppointmentAction
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentActionZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentsOffer
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.patient.appointments.appointment.AppointmentActivity
import edu.alrizo.alrizo.ui.patient.appointments.precheckin.PreCheckInActivity
import edu.alrizo.alrizo.ui.request.RequestAppointmentActivity
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.TealiumHelper
import epic.mychart.android.library.api.alerts.IWPFastPassOfferAlert
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import epic.mychart.android.library.api.interfaces.IWPAppointment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class AppointmentsUpcomingViewModel(
    application: Application,
    identity: Identity?,
    patient: Patient?,
) : BasePatientViewModel(application, identity, patient) {

    /**
     * Backing field for shouldReloadAppointmentsOnResume. isLaunchingEpicPreCheckIn sets it to
     * true and refreshData clears it.
     */
    private var reloadOnResume = false
    /**
     * Each refresh posts a new SingleLiveEvent wrapper instead of reusing a value, so every
     * refresh arrives as a separate event.
     */
    private var refreshEvent: MutableLiveData<SingleLiveEvent<Boolean>> = MutableLiveData()
    /**
     * Set to false in init and by refreshData. It becomes true when a batch arrives, and false
     * again if that batch holds an error or empty cell.
     */
    private val footerVisible = MutableLiveData<Boolean?>()
    /**
     * Holds the index into listItems and the appointment whose check-in monitoring flag was
     * changed by updateMonitoredCheckIns.
     */
    private val appointmentUpdates = MutableLiveData<Pair<Int, Appointment>>()
    /**
     * Cleared when the user declines the location offer.
     */
    private var showLocationOffer = false
    /**
     * Running copy of every item the data source has delivered, in arrival order.
     * updateMonitoredCheckIns takes its indices from this list.
     */
    private var listItems = MutableLiveData<List<Any>>()
    /**
     * Set by isLaunchingEpicPreCheckIn and used once, as the default argument of finishPreCheckIn.
     */
    private var pendingPreCheckInAppointment: Appointment? = null

    //Keep track of the 1st click on the Video URL Error Dialog
    private var videoDialogShownCount = 0
    /**
     * The appointment that videoDialogShownCount counts for. A different id resets the count to
     * zero.
     */
    private var lastAppointmentId: String? = null


    /**
     * Pages of 10 items, prefetching when 5 items from an edge, with placeholders on and a null
     * initial key. The factory passes this view model to each new data source so that its
     * callbacks reach this instance. The cast lets NO_THANKS_APPOINTMENT_UPDATE post a filtered
     * copy back into the same LiveData.
     */
    private val pagingDataStates: MutableLiveData<PagingData<Any>> = Pager(PagingConfig(10, prefetchDistance = 5, enablePlaceholders = true), null, { createPagingSource(identity, patient, this) })
        .flow.cachedIn(viewModelScope).asLiveData() as MutableLiveData<PagingData<Any>>

    /**
     * The footer starts hidden before any data loads. Alert loading starts at once so that later
     * hasFastPassOffer checks can find offers.
     */
    init {
        footerVisible.value = false
        launch {
            loadPatientAlerts()
        }
    }

    /**
     * Runs on Dispatchers.Default and does nothing when no patient is set. The return value is
     * discarded; hasFastPassOffer reads EpicLibrary.patientAlerts.
     */
    private suspend fun loadPatientAlerts() {
        withContext(Dispatchers.Default) {
            currentPatient.value?.let { EpicLibrary.getPatientAlerts(it, getApplication<Application>()) }
        }
    }

    /**
     * Called by the data source through its error callback. A null exception or any unlisted type
     * falls to the else branch, which tracks a technical error and returns the shared general
     * error cell. EMPTY is the one case that sends no tracking event.
     */
    private fun getErrorCell(exception: AppointmentsDataSource.AppointmentsException?): CellErrorOrEmpty {
        return when (exception?.type) {
            AppointmentsDataSource.AppointmentsException.Type.MINOR_PROXY -> {
                trackTechnicalError(getTrackingString(R.string.screen_name_patient_upcoming_appointments),
                    getTrackingString(R.string.cell_patient_appointments_message_view_proxy_error_detail))
                proxyErrorCell
            }
            // A patient with an id gets the patient specific empty cell
            AppointmentsDataSource.AppointmentsException.Type.EMPTY ->
                currentPatient.value?.id?.let { noPatientAppointmentsCell } ?: noAppointmentsCell
            else -> {
                trackTechnicalError(getTrackingString(R.string.screen_name_patient_upcoming_appointments),
                    getTrackingString(R.string.cell_patient_appointments_message_view_error_detail))
                generalErrorCell
            }
        }
    }

    /**
     * Escalates per appointment. For appointment A, the first failure shows the fixed dialog
     * (count 0) and the second and later ones show the detailed dialog (count 1 or more). A
     * failure on appointment B then resets the count and B gets the fixed dialog first.
     */
    private fun showVideoErrorDialog(appointment: Appointment) {
        //Keep track of how many times we've tried clicking on this
        if (appointment.id != lastAppointmentId) {
            lastAppointmentId = appointment.id
            videoDialogShownCount = 0
        }

        when (videoDialogShownCount) {
            0 -> {
                showAppDialog(videoFetchFailedDialog)
            }
            else -> {
                // The companion builds a fresh dialog on each read, so its message and negative
                // button belong to this use only.
                val videoDialog = videoFetchFailedSimpleDialog
                val videoVisitInformation = appointment.videoVisitInformation
                // The message is blank when the appointment has no video visit information or no
                // error description.
                val errorDescription = videoVisitInformation?.errorDescription ?: ""
                videoDialog.setMessage(errorDescription)
                    .setNegativeButton(R.string.fragment_appointment_contact_support) { callVideoVisitPhone(appointment) }
                showAppDialog(videoDialog)
            }
        }
        // Incremented after showing, so the next failure for the same appointment takes the
        // detailed branch.
        videoDialogShownCount++
    }

    /**
     * Does nothing without a phone number. ACTION_DIAL only opens the dialer with the number
     * filled in; it places no call.
     */
    private fun callVideoVisitPhone(appointment: Appointment) {
        appointment.videoVisitInformation?.phoneNumber?.let { phoneNumber ->
            onNewIntent(AppIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")), isExternalIntent = true))
            trackCallLink(getTrackingString(R.string.screen_name_patient_upcoming_appointments), phoneNumber)
        }
    }

    private fun openAppointmentDetail(appointment: Appointment) {
        // The appointment is passed as a parcelable under the "APPOINTMENT" key, the same key
        // openPreCheckIn uses.
        val b = Bundle()
        b.putParcelable("APPOINTMENT", appointment)
        launchActivityIntent(AppointmentActivity::class.java, bundle = b, requestCode = 28)
    }

    private fun openAppSettings() {
        val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: URI points the settings screen at this app's own details page.
        i.data = Uri.parse("package:${getApplication<Application>().packageName}")
        onNewIntent(AppIntent(i, isExternalIntent = true))
    }

    private fun openFastPass() {
        launchActivityIntent(FastPassWebViewUrlActivity::class.java, requestCode = RequestCode.FAST_PASS_COMPLETED)
    }

    private fun startEpicCheckIn(appointment: Appointment) {
        // The arrival listener is registered before the alert is shown, so a later CHECKED_IN or
        // SIGNED_IN status reaches onArrivalStatusChanged and refreshes the list.
        EpicLibrary.registerAppointmentArrivalCheckInUpdates(::onArrivalStatusChanged) { }
        launchEpicFunction { showCheckInAlert(appointment, it) }
    }

    private fun showCheckInAlert(appointment: Appointment, context: Context) {
        // Requires a current patient; the !! throws if none is set. The appointment is identified
        // by its CSNU identifier.
        EpicLibrary.showCheckInAlertForAppointment(context, currentPatient.value!!, appointment.getAppointmentIdentifier(Appointment.IdentifierType.CSNU), appointment.dates?.startDateTime, WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED, defaultEpicFunctionalityListener)
    }

    private fun openRequestAppointment() {
        val bundle = Bundle()
        bundle.putBoolean("SHOW_BACK_BUTTON", true)
        launchActivityIntent(RequestAppointmentActivity::class.java, bundle = bundle)
    }

    private fun openPreCheckIn(appointment: Appointment) {
        val b = Bundle()
        b.putParcelable("APPOINTMENT", appointment)
        launchActivityIntent(PreCheckInActivity::class.java, bundle = b, requestCode = RequestCode.START_PRE_CHECK_IN)
    }

    /**
     * Does nothing without a current patient or an appointment id. The library reports success to
     * onVideoUrlFetched and failure to showVideoErrorDialog.
     */
    private fun openVideoVisit(appointment: Appointment) {
        currentPatient.value?.let { patient ->
            appointment.id?.let { appointmentId ->
                EpicLibrary.getVideoUrl(patient, getApplication<Application>(), appointment.videoVisitInformation?.id ?: "", appointmentId, ::onVideoUrlFetched, { showVideoErrorDialog(appointment) })
            }
        }
    }

    private fun onVideoUrlFetched(videoUrl: String) {
        // After a success, the next failure starts again with the fixed dialog.
        videoDialogShownCount = 0
        onNewIntent(AppIntent(Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)), isExternalIntent = true))
    }

    /**
     * Both IM_HERE and WERE_HERE start the same check-in. Actions not listed are ignored.
     */
    private fun handleActionZone(appointment: Appointment, actionZone: CellAppointmentActionZone) {
        when (actionZone.action) {
            CellAppointmentActionZone.Action.IM_HERE, CellAppointmentActionZone.Action.WERE_HERE -> startEpicCheckIn(appointment)
            CellAppointmentActionZone.Action.BEGIN -> openPreCheckIn(appointment)
            CellAppointmentActionZone.Action.FINISH -> finishPreCheckIn(appointment)
            CellAppointmentActionZone.Action.JOIN_AVAILABLE -> openVideoVisit(appointment)
            CellAppointmentActionZone.Action.DETAILS -> openAppointmentDetail(appointment)
            else -> Unit
        }
    }

    /**
     * Called by the data source once for each delivered batch. Appends the batch to a new list
     * rather than changing the old one, so observers receive a new instance.
     */
    private fun updateListItems(value: List<Any>?) {
        val newItems = listItems.value?.let { ArrayList<Any>().apply { addAll(it) } } ?: ArrayList()
        value?.run { newItems.addAll(this) }
        listItems.value = newItems.toList()

        // Returns only when the batch is null. Any non-null batch shows the footer, starts
        // location updates and schedules reminders, even if it holds no appointments, because the
        // filtered list may be empty.
        val appointments = value?.filterIsInstance<Appointment>() ?: return
        footerVisible.postValue(true)
        requestLocationUpdates()
        scheduleAppointmentReminders(appointments)

        // An error or empty cell in the batch hides the footer again. For example, a batch of just
        // generalErrorCell posts true and then false, and false is the last value posted.
        val firstItem = value.filterIsInstance<CellErrorOrEmpty>().firstOrNull()

        firstItem?.run {
            footerVisible.postValue(false)
        }
    }

    private fun requestLocationUpdates() {
        launchEpicFunction { startLocationUpdates(it) }
    }

    /**
     * Requires a current patient. Each appointment the library reports goes to
     * updateMonitoredCheckIns; a null report is ignored.
     */
    private fun startLocationUpdates(context: Context) {
        EpicLibrary.requestAppointmentLocationUpdates(currentPatient.value!!, context) { appointment ->
            appointment?.let { updateMonitoredCheckIns(it) }
        }
    }

    /**
     * Only clicks on an action zone are tracked; a plain tap on the cell sends no event. The
     * action text is lowercased with Locale.US so the result does not depend on the device locale.
     */
    private fun trackActionClick(clickedAction: AppointmentAction) {
        (clickedAction.action as? CellAppointmentActionZone)?.let { actionZone ->
            val actionText = actionZone.action?.let { getTrackingString(it.textId) } ?: ""
            trackAppointmentEvent(getTrackingString(R.string.event_additional_patient_actions),
                clickedAction.appointment.analyticsType(),
                String.format(getTrackingString(R.string.event_detail_appointment_card_action), actionText.lowercase(Locale.US), clickedAction.appointment.analyticsType()))
        }
    }

    private fun trackAppointmentEvent(
        event: String = getTrackingString(R.string.event_additional_patient_actions),
        eventType: String,
        eventDetail: Any,
    ) {
        TealiumHelper.trackEvent(getTrackingData(getTrackingString(R.string.screen_name_patient_upcoming_appointments),
            mapOf("event" to event, "event_type" to eventType, "event_detail" to eventDetail)))
    }

    /**
     * Ensures that only the appointment matching the reported CSN is marked as monitored, changing
     * the flags in place on the stored objects. Example: with listItems [A monitored, a cell, B
     * not monitored] and a report for B, A at index 0 is set to false and B at index 2 to true,
     * giving two posts. Items with no check-in are left alone, and items whose flag is already
     * correct are not posted.
     */
    fun updateMonitoredCheckIns(appointment: IWPAppointment) {
        val changedItems = mutableListOf<Pair<Int, Appointment>>()

        listItems.value?.forEachIndexed { index, item ->
            val checkInAppointment = item as? Appointment
            checkInAppointment?.let {
                if (appointment.csn == it.getAppointmentIdentifier(Appointment.IdentifierType.CSNU)) {
                    if (checkInAppointment.checkIn?.isBeingMonitored == false) {
                        checkInAppointment.checkIn?.isBeingMonitored = true
                        changedItems.add(Pair(index, checkInAppointment))
                    }
                } else if (checkInAppointment.checkIn?.isBeingMonitored == true) {
                    checkInAppointment.checkIn?.isBeingMonitored = false
                    changedItems.add(Pair(index, checkInAppointment))
                }
            }
        }
        for (pair in changedItems) {
            appointmentUpdates.postValue(pair)
        }
    }

    /**
     * Only CHECKED_IN and SIGNED_IN trigger a refresh; other statuses are ignored.
     */
    private fun onArrivalStatusChanged(arrivalStatus: CheckIn.ArrivalStatus) {
        when (arrivalStatus) {
            CheckIn.ArrivalStatus.CHECKED_IN,
            CheckIn.ArrivalStatus.SIGNED_IN -> refreshData()
            else -> Unit
        }
    }

    /**
     * Get the event telling the fragment to refresh its data.
     */
    fun getRefreshData(): LiveData<SingleLiveEvent<Boolean>> {
        return refreshEvent
    }

    val isFooterVisible: LiveData<Boolean?>
        /**
         * Get the pointer indicating if the custom footer should be shown.
         */
        get() = footerVisible

    fun getAppointmentToUpdate(): LiveData<Pair<Int, Appointment>> {
        return appointmentUpdates
    }

    fun getPagingDataViewStates(): LiveData<PagingData<Any>> = pagingDataStates

    internal fun getProviderImageUrl(appointment: Appointment): String {
        // Passes the session id, or null when there is no identity.
        return appointment.getProviderImageUrl(currentIdentity.value?.sessionId)
    }

    /**
     * Finish Epic Pre-Check-In.
     */
    internal fun finishPreCheckIn(appointment: Appointment? = pendingPreCheckInAppointment) {
        // Cleared before the id check, so the pending appointment is used at most once even if it
        // has no CSNU identifier.
        pendingPreCheckInAppointment = null
        val appointmentId = appointment?.getAppointmentIdentifier(Appointment.IdentifierType.CSNU) ?: return
        launchEpicFunction { launchEpicPreCheckIn(appointmentId, it) }
    }

    private fun launchEpicPreCheckIn(appointmentId: String, context: Context) {
        // Requires a current patient. The closure object receives this view model for use when
        // pre-check-in completes.
        EpicLibrary.launchPreCheckIn(currentPatient.value!!, appointmentId, context, AppointmentsUpcomingViewModelFinishPreCheckInClosure1x1x1(this))
    }

    fun scheduleAppointmentReminders(appointments: List<Appointment>) {
        // GlobalScope is not cancelled when the view model is cleared, so reminder scheduling can
        // outlive this screen. A missing first name becomes an empty string.
        GlobalScope.launch {
            val appointmentReminders = ScheduleAppointmentRemindersAsyncTask(getApplication<Application>(), currentPatient.value?.name?.firstName.orEmpty(), appointments)
            appointmentReminders.run()
        }
    }

    /**
     * Call to determine if the fragment that registered this view model should reload its list data on resume.
     */
    var shouldReloadAppointmentsOnResume: Boolean
        get() = reloadOnResume
        set(value) {
            reloadOnResume = value
        }

    /**
     * Notify this view model that it should expect an action that may change the appointment state, such as
     * Pre-Check-In. This will allow it to reload its list data onResume.
     */
    internal fun isLaunchingEpicPreCheckIn(appointment: Appointment) {
        // Marks the list for reload on resume and keeps the appointment for a later
        // finishPreCheckIn call that is made without an argument.
        shouldReloadAppointmentsOnResume = true
        pendingPreCheckInAppointment = appointment
    }

    /**
     * Dispatches on the runtime type of the clicked item; any other type is ignored. A String is
     * treated as a link and opened in a custom tab.
     */
    fun onClicked(item: Any?) {
        when (item) {
            is AppointmentAction -> {
                trackActionClick(item)
                // Check if it is an AppointmentAction with an Action or not (Action = is a CTA, else it is tap on the cell)
                (item.action as? CellAppointmentActionZone)?.let { handleActionZone(item.appointment, it) } ?: openAppointmentDetail(item.appointment)
            }
            is CellErrorOrEmpty -> {
                when (item.actionType) {
                    CellErrorOrEmpty.Action.RETRY -> refreshData()
                    CellErrorOrEmpty.Action.REQUEST_APPOINTMENT -> openRequestAppointment()
                    CellErrorOrEmpty.Action.CLOSE -> onNewIntent(AppIntent(shouldFinishCurrentActivity = true))
                    CellErrorOrEmpty.Action.NONE -> Unit
                }
            }
            is String -> onLinkClicked(item)
            is CellAppointmentsOffer.Action -> when (item) {
                CellAppointmentsOffer.Action.OPEN_SETTINGS -> openAppSettings()
                CellAppointmentsOffer.Action.CHECK_OFFER -> openFastPass()
                CellAppointmentsOffer.Action.NO_THANKS_LOCATION -> showLocationOffer = false
                CellAppointmentsOffer.Action.NO_THANKS_APPOINTMENT_UPDATE -> {
                    // Hides the offer for later reads of appointmentUpdateOffer, and also filters
                    // the current paging data and posts the result, so the visible list changes
                    // without a reload.
                    showAppointmentUpdateOffer = false
                    pagingDataStates.value?.filter(AppointmentsUpcomingViewModelOnClickedClosure1x1())?.run { pagingDataStates.postValue(this) }
                }
            }
        }
    }

    /**
     * Read through appointmentUpdateOffer, which the data source calls when it builds pages.
     */
    private var showAppointmentUpdateOffer = true

    /**
     * Null unless the offer has not been declined and the library currently holds a FastPass offer
     * alert.
     */
    val appointmentUpdateOffer: CellAppointmentsOffer?
        get() = if (showAppointmentUpdateOffer && hasFastPassOffer()) appointmentUpdateOfferCell else null


    /**
     * Returns true if there are any FastPass offer alerts available from the Epic library.
     */
    fun hasFastPassOffer(): Boolean = EpicLibrary.patientAlerts.filterIsInstance<IWPFastPassOfferAlert>().isNotEmpty()

    internal fun onLinkClicked(url: String) {
        launchCustomTabIntent(url)
    }

    internal fun refreshData() {
        // Clears the reload flag so that a refresh already requested is not repeated on resume.
        // The footer stays hidden until the next batch arrives.
        refreshEvent.postValue(SingleLiveEvent(true))
        reloadOnResume = false
        footerVisible.postValue(false)
    }

    /**
     * Cells and dialogs kept here are shared by all instances of this view model.
     */
    companion object {

        private val locationOfferCell = CellAppointmentsOffer(
            VarArgResourceString(R.string.cell_patient_appointments_location_offer_title),
            VarArgResourceString(R.string.cell_patient_appointments_location_offer_detail),
            R.drawable.layer_list_appointments_icon_phone_mappin,
            VarArgResourceString(R.string.cell_patient_appointments_location_offer_positive_button_action),
            CellAppointmentsOffer.Action.OPEN_SETTINGS,
            VarArgResourceString(R.string.cell_patient_appointments_location_offer_negative_button_action),
            CellAppointmentsOffer.Action.NO_THANKS_LOCATION,
        )
        private val appointmentUpdateOfferCell = CellAppointmentsOffer(
            VarArgResourceString(R.string.cell_patient_appointments_update_offer_title),
            VarArgResourceString(R.string.cell_patient_appointments_update_offer_detail),
            R.drawable.layer_list_appointments_icon_phone_clock,
            VarArgResourceString(R.string.cell_patient_appointments_update_offer_positive_button_action),
            CellAppointmentsOffer.Action.CHECK_OFFER,
            VarArgResourceString(R.string.cell_patient_appointments_location_offer_negative_button_action),
            CellAppointmentsOffer.Action.NO_THANKS_APPOINTMENT_UPDATE,
        )
        /**
         * Built once and reused for every first video failure.
         */
        private val videoFetchFailedDialog: AppAlertDialog = AppAlertDialog(true)
            .setTitle(R.string.fragment_appointment_videourl_fetch_failed_error_title)
            .setMessage(R.string.fragment_appointment_videourl_fetch_failed_error)
            .setPositiveButton(R.string.ok) { }
        /**
         * Built anew on each read with a title and an OK button. Its message and negative button
         * are filled in for each use by showVideoErrorDialog.
         */
        private val videoFetchFailedSimpleDialog: AppAlertDialog get() = AppAlertDialog(true)
            .setTitle(R.string.fragment_appointment_videourl_fetch_failed_error_title)
            .setPositiveButton(R.string.ok) { }

        /**
         * Public so code outside this class can use the same instances; RETRY sends a click back
         * into refreshData.
         */
        val generalErrorCell = CellErrorOrEmpty(
            VarArgResourceString(R.string.cell_patient_appointments_message_view_error),
            VarArgResourceString(R.string.cell_patient_appointments_message_view_error_detail),
            R.drawable.layer_list_info_icon_phone_alert,
            VarArgResourceString(R.string.cell_patient_appointments_message_view_error_button_action),
            CellErrorOrEmpty.Action.RETRY,
        )
        val noAppointmentsCell = CellErrorOrEmpty(
            VarArgResourceString(R.string.cell_patient_appointments_message_view_no_appointments),
            VarArgResourceString(R.string.cell_patient_appointments_message_view_no_appointments_detail),
            R.drawable.layer_list_appointments_icon_phone_info,
            VarArgResourceString(R.string.cell_patient_appointments_message_view_no_appointments_button_action),
            CellErrorOrEmpty.Action.REQUEST_APPOINTMENT,
        )
        private val noPatientAppointmentsCell = CellErrorOrEmpty(
            VarArgResourceString(R.string.cell_patient_appointments_message_view_no_appointments),
            VarArgResourceString(R.string.cell_patient_appointments_message_view_no_appointments_detail),
            R.drawable.layer_list_appointments_icon_phone_info,
            VarArgResourceString(R.string.cell_patient_appointments_message_view_no_patient_appointments_button_action),
            CellErrorOrEmpty.Action.REQUEST_APPOINTMENT,
        )
        /**
         * Its CLOSE action finishes the current activity through onClicked.
         */
        val proxyErrorCell = CellErrorOrEmpty(
            VarArgResourceString(R.string.cell_patient_appointments_message_view_proxy_error),
            VarArgResourceString(R.string.cell_patient_appointments_message_view_proxy_error_detail),
            R.drawable.layer_list_info_icon_phone_alert,
            VarArgResourceString(R.string.cell_patient_appointments_message_view_proxy_error_button_action),
            CellErrorOrEmpty.Action.CLOSE,
        )

        /**
         * Calls private members of the view model it is given, which the companion may access.
         * Each call builds a new UPCOMING data source.
         */
        private fun createPagingSource(identity: Identity?, patient: Patient?, viewModel: AppointmentsUpcomingViewModel): AppointmentsDataSource = AppointmentsDataSource(AppointmentsDataSource.Type.UPCOMING, identity, patient, { viewModel.updateListItems(it) },
            { viewModel.appointmentUpdateOffer }, { viewModel.getErrorCell(it) }, refreshKey = "Lazy")
    }
}
