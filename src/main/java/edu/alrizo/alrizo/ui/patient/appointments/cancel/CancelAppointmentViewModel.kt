/*
 * Drives the cancel-appointment screen: it fetches the cancel reasons and header for one
 * appointment, then publishes a list of adapter cells built from the loading flag, the fetched
 * reasons, the header and the chosen reason. Every state change rebuilds the whole list through
 * createAdapterItems. Clicks route by item type: choosing a reason enables the button, the button
 * opens a confirmation, an error cell retries the load, and the header opens a call dialog. A
 * confirmed cancel flags progress, sends the request, tracks success and shows a success or
 * failure dialog, and the success dialog's OK marks the screen completed.
 */
package edu.alrizo.alrizo.ui.patient.appointments.cancel

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.AppointmentCancelReason
import edu.alrizo.alrizo.data.model.AppointmentNumber
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.extension.analyticsType
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentCancelButton
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentCancelHeader
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentCancelInfo
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentCancelReasons
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.utility.AppIntent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CancelAppointmentViewModel(
    application: Application,
    identity: Identity?,
    patient: Patient?,
    var appointment: Appointment
) : BasePatientViewModel(application, identity, patient) {

    /**
     * Values are set with postValue because loadData and cancelAppointment run on
     * Dispatchers.Default, off the main thread.
     */
    private val mutableAdapterItems = MutableLiveData<List<Any>>()
    private val mutableCancelling = MutableLiveData<Boolean>()
    private val mutableCompleted = MutableLiveData<Boolean>()
    /**
     * Starts true so the first list built, before any fetch, holds only the placeholder.
     */
    private var loading = true
    private var cancelReasons: List<AppointmentCancelReason>? = null
    private var header: String? = null
    private var selectedReason: AppointmentCancelReason? = null
    /**
     * Pressing OK calls markCompleted, which is what turns isCompleted true after a cancel
     * succeeds.
     */
    val successDialog = AppAlertDialog(true)
        .setTitle(R.string.fragment_cancel_appointment_success_dialog_message)
        .setMessage(R.string.fragment_cancel_appointment_success_dialog_message)
        .setPositiveButton(R.string.ok) { markCompleted() }
    val confirmDialog = AppAlertDialog(true)
        .setTitle(R.string.fragment_cancel_appointment_confirmation_title)
        .setMessage(R.string.fragment_cancel_appointment_confirmation_message)
        .setNegativeButton(R.string.fragment_cancel_appointment_confirmation_negative_button_text)
        .setPositiveButton(R.string.fragment_cancel_appointment_confirmation_positive_button_text) {
            // cancelAppointment is a suspend function, so the confirm button has to start it
            // inside a coroutine.
            launch {
                cancelAppointment()
            }
        }

    /**
     * Yields one of three shapes: [Unit] while loading, [loadErrorCell] when the reasons are null
     * or empty, or the four cells header, info, reasons and button.
     */
    private fun createAdapterItems(): List<Any> {
        val items = mutableListOf<Any>()

        if (loading) {
            // placeholder item while the reasons are loading
            items.add(Unit)
        } else if (cancelReasons.isNullOrEmpty()) {
            items.add(loadErrorCell)
        } else {
            // Keeps the last six characters of the colour's string form, so an #AARRGGBB value
            // such as #FF3F51B5 becomes #3F51B5 once the alpha is dropped.
            val color = String.format("#%s", getTrackingString(R.color.colorPrimary).takeLast(6))
            // Only an exact match of the phrase is wrapped as a coloured link; any other header
            // text passes through unchanged, and a null header becomes an empty string below.
            val formattedHeader = header?.replace(
                "call your provider's office.",
                "<u><font color=\"$color\">call your provider's office.</font></u>"
            )
            items.add(CellAppointmentCancelHeader(formattedHeader ?: "", schedulingPhoneNumber()))
            items.add(createInfoCell())
            items.add(createReasonsCell())
            items.add(createButtonCell())
        }
        return items
    }

    /**
     * Only a successful cancel is tracked; a failure sends no event.
     */
    fun trackCancelled(success: Boolean) {
        if (success) {
            trackEvent(
                getTrackingString(R.string.screen_name_patient_cancel_appointment),
                getTrackingString(R.string.event_additional_patient_actions),
                appointment.analyticsType(),
                getTrackingString(R.string.event_detail_patient_cancel_appointment_complete)
            )
        }
    }

    val adapterItems: LiveData<List<Any>>
        get() = mutableAdapterItems

    val isCancellingAppointment: LiveData<Boolean>
        get() = mutableCancelling

    val isCompleted: LiveData<Boolean>
        get() = mutableCompleted

    /**
     * Resets completed, shows the placeholder, fetches, then clears loading and rebuilds, so the
     * screen moves from placeholder to either the content or the error cell.
     */
    override suspend fun loadData(application: Application) = withContext(Dispatchers.Default) {
        loading = true

        mutableCompleted.postValue(false)
        mutableAdapterItems.postValue(createAdapterItems())

        val response = RepositoryProvider.appointmentsRepository.cancelAppointmentReasons(
            currentIdentity.value?.accessToken,
            currentIdentity.value?.deviceId,
            currentIdentity.value?.sessionId,
            currentPatient.value?.id,
            appointment.systemId,
            appointment.id
        )

        when (response) {
            is ResponseData.Success -> {
                // A success overwrites only the fields that are non-null, so a retry that returns
                // a null field keeps the value from the previous load.
                response.value.cancelReasons?.let { cancelReasons = it }
                response.value.header?.let { header = it }
            }
            is ResponseData.Failure -> {
                // Clearing the reasons makes the next rebuild show loadErrorCell with its retry
                // action.
                cancelReasons = null
                header = null
            }
        }

        loading = false
        mutableAdapterItems.postValue(createAdapterItems())
    }

    fun onClicked(item: Any) {
        when {
            // Selecting a reason rebuilds the list so the reasons cell marks it and the button
            // becomes enabled.
            item is AppointmentCancelReason -> {
                selectedReason = item
                mutableAdapterItems.postValue(createAdapterItems())
            }
            item is CellAppointmentCancelButton -> {
                showAppDialog(confirmDialog)
            }
            item is CellErrorOrEmpty -> {
                // Only RETRY is handled; any other action type is ignored.
                when (item.actionType) {
                    CellErrorOrEmpty.Action.RETRY -> {
                        launch {
                            loadData(getApplication())
                        }
                    }
                    else -> {}
                }
            }
            item is CellAppointmentCancelHeader -> {
                item.phoneNumber?.let { showCallDialog(it) }
            }
        }
    }

    fun appointmentDescription(): String {
        // With no provider id the text is just the type, or empty; otherwise it reads like
        // "Checkup with" followed by the provider's formatted name.
        return if (appointment.provider?.id.isNullOrEmpty()) {
            appointment.type ?: ""
        } else {
            "${appointment.type} with ${appointment.provider?.name?.formattedName}"
        }
    }

    suspend fun cancelAppointment() = withContext(Dispatchers.Default) {
        // With no reason selected it returns before posting anything, so the cancelling flag never
        // flips.
        val cancelReason = selectedReason ?: return@withContext
        mutableCancelling.postValue(true)

        val success = RepositoryProvider.appointmentsRepository.cancelAppointment(
            currentIdentity.value?.accessToken,
            currentIdentity.value?.deviceId,
            currentIdentity.value?.sessionId,
            currentPatient.value?.id,
            appointment.systemId,
            appointment.id,
            cancelReason.id
        )

        trackCancelled(success)

        if (success) {
            showAppDialog(successDialog)
        } else {
            showAppDialog(failedToCancelDialog)
        }

        // Cleared only after the result dialog has been requested, so the progress state covers
        // the whole request.
        mutableCancelling.postValue(false)
    }

    fun createButtonCell(): CellAppointmentCancelButton {
        // The button is enabled only once a reason has been selected.
        return CellAppointmentCancelButton(R.string.fragment_cancel_appointment_cancel_appointment, selectedReason != null)
    }

    fun createInfoCell(): CellAppointmentCancelInfo {
        return CellAppointmentCancelInfo("${appointment.displayDate} ${appointment.displayTime}", appointmentDescription())
    }

    fun createReasonsCell(): CellAppointmentCancelReasons {
        // The !! depends on createAdapterItems calling this only when the reasons are non-empty.
        return CellAppointmentCancelReasons(cancelReasons!!, selectedReason)
    }

    fun schedulingPhoneNumber(): String? {
        // Takes the first number of scheduling type; with none, the header cell has a null phone
        // and clicking it does nothing.
        return appointment.phoneNumbers?.firstOrNull { it.type == AppointmentNumber.Type.SCHEDULING }?.formattedNumber
    }

    private fun showCallDialog(phone: String) {
        // callDialog builds a new dialog on each read, so the message and positive action belong
        // to this call only.
        val dialog = callDialog
        dialog.setMessage(phone)
            .setPositiveButton(R.string.fragment_patient_appointment_call_dialog_positive_action) {
                // Opens the dialer for this number and records the call link.
                callProvider(phone, this@CancelAppointmentViewModel)
            }
        showAppDialog(dialog)
    }

    fun markCompleted(): Unit = mutableCompleted.postValue(true)

    companion object {
        // One shared error cell, whose RETRY action onClicked turns into a new loadData.
        val loadErrorCell = CellErrorOrEmpty(
            VarArgResourceString(R.string.fragment_cancel_appointment_load_reasons_error_title),
            VarArgResourceString(R.string.fragment_cancel_appointment_load_reasons_error_detail),
            R.drawable.layer_list_error_icon_phone_alert,
            VarArgResourceString(R.string.retry),
            CellErrorOrEmpty.Action.RETRY
        )

        // A single shared instance whose OK button only dismisses it.
        val failedToCancelDialog = AppAlertDialog(true)
            .setTitle(R.string.fragment_cancel_appointment_failed_to_cancel_dialog_title)
            .setMessage(R.string.fragment_cancel_appointment_failed_to_cancel_dialog_message)
            .setPositiveButton(R.string.ok)

        fun callProvider(phone: String, viewModel: CancelAppointmentViewModel) {
            val dial = Intent(Intent.ACTION_DIAL)
            dial.data = Uri.parse("tel:$phone")
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // and the flag asks for the current activity to finish.
            viewModel.onNewIntent(AppIntent(dial, shouldFinishCurrentActivity = true))
            viewModel.trackCallLink(viewModel.getTrackingString(R.string.screen_name_patient_cancel_appointment), phone)
        }

        val callDialog get() = AppAlertDialog(true)
            .setTitle(R.string.fragment_patient_appointment_call_dialog_title)
            .setNegativeButton(R.string.cancel)
    }
}
