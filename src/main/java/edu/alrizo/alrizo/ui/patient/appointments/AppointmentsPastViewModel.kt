/*
 * Supplies a paged list of past appointments and turns taps on its cells into tracking events,
 * screen launches or a refresh request. A Pager builds a fresh AppointmentsDataSource for each
 * load, and the lambdas handed to it call back into appendItems for loaded rows and into
 * errorStateFor for failures. onClicked routes each tapped item by type: action cells go to
 * tracking and the visit viewer, and error or empty cells go to retry, scheduling or closing the
 * screen. Launches that open another screen read currentPatient, which must be set by then.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.app.Application
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.Pager
import androidx.paging.cachedIn

import com.alrizo.patient.R

import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.analyticsType
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.model.AppointmentAction
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentActionZone
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.SingleLiveEvent

import java.util.Locale

import kotlinx.coroutines.flow.Flow

/**
 * Feature: Appointments
 * Purpose: Provides the paged past appointments and handles clicks on their cells.
 */
class AppointmentsPastViewModel(
    application: Application,
    identity: Identity?,
    patient: Patient?,
    val isLegacyMode: Boolean = true
) : BasePatientViewModel(application, identity, patient) {

    /**
     * Each refresh is posted wrapped in a SingleLiveEvent, and only the read-only refreshData view
     * is exposed.
     */
    private val mutableRefreshData = MutableLiveData<SingleLiveEvent<Boolean>>()
    val refreshData: LiveData<SingleLiveEvent<Boolean>>
        get() = mutableRefreshData

    /**
     * Running list of every row that appendItems has received across page loads.
     */
    private val accumulatedItems: MutableLiveData<List<Any>> = MutableLiveData()

    /**
     * Pages of 10 with placeholders enabled. cachedIn keeps loaded pages in viewModelScope, so
     * collectors that re-subscribe after a configuration change reuse them instead of reloading.
     */
    internal val adapterItems: Flow<PagingData<Any>> =
        Pager(
            PagingConfig(
                pageSize = PAGE_SIZE,
                prefetchDistance = PREFETCH_DISTANCE,
                enablePlaceholders = true
            ),
            pagingSourceFactory = { createPastSource(identity, patient, this) }
        ).flow.cachedIn(viewModelScope)

    /**
     * Builds a new list of the current value plus the new items and posts it. A null on either
     * side adds nothing, so a null page leaves the list as it was.
     */
    private fun appendItems(items: List<Any>?) {
        val newAccumulated = mutableListOf<Any>()
        accumulatedItems.value?.let { newAccumulated.addAll(it) }
        items?.let { newAccumulated.addAll(it) }
        accumulatedItems.postValue(newAccumulated.toList())
    }

    /**
     * Only action-zone actions are tracked. A zone with no inner action is logged with an empty
     * action text.
     */
    private fun trackActionClick(action: AppointmentAction) {
        if (action.action is CellAppointmentActionZone) {
            // If the text resource reads "View", the event detail gets "view". Locale.US keeps the
            // lowercasing the same whatever the device language.
            val actionText = action.action.action?.let {
                getTrackingString(it.textId)
            } ?: ""
            trackEvent(
                getTrackingString(R.string.screen_name_patient_past_appointments),
                getTrackingString(R.string.event_additional_patient_actions),
                action.appointment.analyticsType(),
                String.format(
                    getTrackingString(R.string.event_detail_appointment_card_action),
                    actionText.lowercase(Locale.US),
                    action.appointment.analyticsType()
                )
            )
        }
    }

    /**
     * Maps a load failure to the single cell shown in place of the list. A null exception falls
     * through to the generic error branch.
     */
    private fun errorStateFor(e: AppointmentsDataSource.AppointmentsException?) =
        when (e?.type) {
            AppointmentsDataSource.AppointmentsException.Type.MINOR_PROXY -> {
                trackTechnicalError(
                    getTrackingString(R.string.screen_name_patient_past_appointments),
                    getTrackingString(R.string.cell_patient_appointments_message_view_proxy_error_detail)
                )
                PROXY_ERROR_CELL
            }
            // An empty result is not logged as a technical error; it shows the prompt to request
            // an appointment.
            AppointmentsDataSource.AppointmentsException.Type.EMPTY -> {
                NO_PAST_APPOINTMENTS_CELL
            }
            else -> {
                trackTechnicalError(
                    getTrackingString(R.string.screen_name_patient_past_appointments),
                    getTrackingString(R.string.cell_patient_appointments_message_view_error_detail)
                )
                ERROR_CELL
            }
        }

    /**
     * The launcher provides a Context, and scheduling then opens for the current patient.
     */
    private fun requestAppointment() {
        launchEpicFunction { context ->
            launchAppointmentScheduling(context)
        }
    }

    /**
     * Only the VIEW action opens anything. The first identifier whose type matches the DAT id is
     * used, and with no identifiers or no match the tap silently does nothing.
     */
    private fun viewAppointment(appointment: Appointment, cellAppointmentActionZone: CellAppointmentActionZone) {
        if (cellAppointmentActionZone.action == CellAppointmentActionZone.Action.VIEW) {
            val dat = appointment.identifiers?.firstOrNull {
                it.type == Appointment.IdentifierType.DAT.id
            }?.id ?: return
            launchEpicFunction { context ->
                openAvsViewer(dat, context)
            }
        }
    }

    /**
     * Item types other than the two handled here are ignored.
     */
    internal fun onClicked(item: Any?) {
        when (item) {
            is AppointmentAction -> {
                trackActionClick(item)
                // The smart cast on item.action is needed before viewAppointment can take it as a
                // CellAppointmentActionZone.
                if (item.action is CellAppointmentActionZone) {
                    viewAppointment(item.appointment, item.action)
                }
            }
            is CellErrorOrEmpty -> {
                when (item.actionType) {
                    CellErrorOrEmpty.Action.RETRY -> reloadData()
                    CellErrorOrEmpty.Action.REQUEST_APPOINTMENT -> requestAppointment()
                    // Asks the host to finish the current activity through the base class's intent
                    // channel.
                    CellErrorOrEmpty.Action.CLOSE -> {
                        onNewIntent(AppIntent(shouldFinishCurrentActivity = true))
                    }
                    else -> {
                        // no-op
                    }
                }
            }
        }
    }

    /**
     * postValue lets this be called from any thread.
     */
    internal fun reloadData() {
        mutableRefreshData.postValue(SingleLiveEvent(true))
    }

    /**
     * Logs the visit-summary event before launching, then needs a current patient; the !! throws
     * if none is set.
     */
    private fun openAvsViewer(dat: String, context: Context) {
        trackEvent(
            getTrackingString(R.string.screen_name_patient_past_appointments),
            getTrackingString(R.string.event_appointments),
            getTrackingString(R.string.event_type_appointments_past),
            getTrackingString(R.string.event_detail_appointments_avs)
        )
        EpicLibrary.launchAVSViewer(
            currentPatient.value!!,
            context,
            dat,
            defaultEpicFunctionalityListener
        )
    }

    private fun launchAppointmentScheduling(context: Context) {
        EpicLibrary.launchAppointmentScheduling(
            currentPatient.value!!,
            context,
            defaultEpicFunctionalityListener
        )
    }

    companion object {
        /**
         * Number of appointments requested per page.
         */
        private const val PAGE_SIZE = 10
        // Trigger a load when remaining items are 5
        private const val PREFETCH_DISTANCE = 5

        /**
         * Generic failure cell; its button retries the load through reloadData.
         */
        private val ERROR_CELL: CellErrorOrEmpty = CellErrorOrEmpty(
            message = VarArgResourceString(R.string.cell_patient_appointments_message_view_error),
            detail = VarArgResourceString(R.string.cell_patient_appointments_message_view_error_detail),
            icon = R.drawable.layer_list_info_icon_phone_alert,
            actionText = VarArgResourceString(R.string.cell_patient_appointments_message_view_error_button_action),
            actionType = CellErrorOrEmpty.Action.RETRY
        )

        /**
         * Shown when there are no past appointments; its button starts appointment scheduling.
         */
        private val NO_PAST_APPOINTMENTS_CELL = CellErrorOrEmpty(
            message = VarArgResourceString(R.string.cell_patient_appointments_message_view_no_past_appointments),
            detail = VarArgResourceString(R.string.cell_patient_appointments_message_view_no_past_appointments_detail),
            icon = R.drawable.layer_list_appointments_icon_phone_info,
            actionText = VarArgResourceString(R.string.cell_patient_appointments_message_view_no_past_appointments_button_action),
            actionType = CellErrorOrEmpty.Action.REQUEST_APPOINTMENT
        )

        /**
         * Proxy-access error cell. Its action is NONE, so tapping it falls into onClicked's no-op
         * branch.
         */
        private val PROXY_ERROR_CELL = CellErrorOrEmpty(
            message = VarArgResourceString(R.string.cell_patient_appointments_message_view_proxy_error),
            detail = VarArgResourceString(R.string.cell_patient_appointments_message_view_proxy_error_detail),
            icon = R.drawable.layer_list_info_icon_phone_alert,
            actionText = VarArgResourceString(R.string.cell_patient_appointments_message_view_proxy_error_button_action),
            actionType = CellErrorOrEmpty.Action.NONE
        )

        /**
         * Takes the view model explicitly so the data source's callbacks reach the instance that
         * owns the Pager.
         */
        private fun createPastSource(
            identity: Identity?,
            patient: Patient?,
            vm: AppointmentsPastViewModel
        ) = AppointmentsDataSource(
            AppointmentsDataSource.Type.PAST,
            identity,
            patient,
            { vm.appendItems(it) },
            null,
            { vm.errorStateFor(it) },
            "Lazy",
            vm.isLegacyMode
        )
    }
}
