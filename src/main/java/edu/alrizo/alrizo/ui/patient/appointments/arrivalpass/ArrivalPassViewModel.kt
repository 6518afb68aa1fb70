/*
 * Builds the fixed list of arrival pass cells for one appointment and turns cell clicks into
 * navigation or dialog requests. The list is built once, when the view model is created, and
 * published through adapterItems; nothing here changes it later. onClicked receives the items that
 * the fragment's adapter forwards and handles the directions action, phone numbers and the close
 * button. It sends intents through onNewIntent and dialogs through showAppDialog.
 */
package edu.alrizo.alrizo.ui.patient.appointments.arrivalpass

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.AppointmentNumber
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellArrivalPassBarcode
import edu.alrizo.alrizo.ui.model.cell.CellArrivalPassButton
import edu.alrizo.alrizo.ui.model.cell.CellArrivalPassInformation
import edu.alrizo.alrizo.ui.model.cell.CellArrivalPassMap
import edu.alrizo.alrizo.ui.model.cell.CellArrivalPassMapAction
import edu.alrizo.alrizo.utility.AppIntent
import java.net.URLEncoder

class ArrivalPassViewModel(application: Application, currentIdentity: Identity?, currentPatient: Patient?, private val appointment: Appointment) : BasePatientViewModel(application, currentIdentity, currentPatient) {

    /**
     * This list is filled during construction, so the appointment and the current identity and
     * patient must already be known when the view model is created.
     */
    private var _adapterItems = MutableLiveData<List<Any>>().apply { value = buildItems() }

    val adapterItems: LiveData<List<Any>>
        get() = _adapterItems

    private fun buildBarcodeUrl(): String? {
        // Every argument is required; if any is missing there is no barcode URL.
        val patientId = currentPatient.value?.id ?: return null
        val sessionId = currentIdentity.value?.sessionId ?: return null
        val appointmentId = appointment.id ?: return null
        val barcode = appointment.checkIn?.barcode ?: return null
        // This line is reached only when all four values exist. They are passed in the order
        // patient, session, appointment, barcode.
        return Urls.McAppUrl.get(Urls.McAppUrl.APPOINTMENT_BARCODE, listOfNotNull(patientId, sessionId, appointmentId, barcode))
    }

    /**
     * The order of the additions is the order of the rows on screen: barcode, information, map,
     * directions action, close button. Missing appointment text becomes an empty string rather
     * than null.
     */
    private fun buildItems(): List<Any> {
        val adapterItems = mutableListOf<Any>()
        adapterItems += CellArrivalPassBarcode(
                title = VarArgResourceString(R.string.fragment_patient_appointment_arrival_pass_barcode_title),
                barcodeUrl = buildBarcodeUrl(),
                description = VarArgResourceString(R.string.fragment_patient_appointment_arrival_pass_barcode_description))
        adapterItems += CellArrivalPassInformation(
                header = VarArgResourceString(R.string.fragment_patient_appointment_arrival_pass_information_header),
                type = appointment.type.orEmpty(),
                date = appointment.displayDate.orEmpty(),
                time = appointment.displayTime.orEmpty(),
                location = appointment.description)
        // Only the first number of type GENERAL is shown. If there is none, or the appointment has
        // no numbers at all, phoneNumber is null.
        adapterItems += CellArrivalPassMap(
                address = appointment.location?.address?.formattedAddress.orEmpty(),
                phoneNumber = appointment.phoneNumbers?.firstOrNull { it.type == AppointmentNumber.Type.GENERAL },
                latitude = appointment.latitude,
                longitude = appointment.longitude)
        adapterItems += CellArrivalPassMapAction(CellArrivalPassMapAction.Action.GET_DIRECTIONS)
        adapterItems += CellArrivalPassButton(VarArgResourceString(R.string.fragment_patient_appointment_arrival_pass_close))
        return adapterItems
    }

    /**
     * Items of any other type, and map actions other than GET_DIRECTIONS, are ignored.
     */
    fun onClicked(item: Any) {
        when (item) {
            is CellArrivalPassMapAction -> when (item.action) {
                CellArrivalPassMapAction.Action.GET_DIRECTIONS -> openDirections()
                else -> { /* no-op */ }
            }
            is AppointmentNumber -> showCallDialog(item.formattedNumber)
            is CellArrivalPassButton -> onNewIntent(AppIntent(shouldFinishCurrentActivity = true))
        }
    }

    private fun openDirections() {
        // The address is URL-encoded, so "1 Main St" becomes "1+Main+St". With coordinates 0,0 the
        // map app searches by this query instead of a position. An unknown address gives an empty
        // query.
        val address = URLEncoder.encode(appointment.location?.address?.formattedAddress.orEmpty(), "UTF-8")
        val mapUri = Uri.parse("geo:0,0?q=$address")
        onNewIntent(AppIntent(Intent(Intent.ACTION_VIEW, mapUri)))
    }

    private fun showCallDialog(phoneNumber: String) {
        // callDialog builds a new dialog on each access, so the message and positive action belong
        // to this call only.
        val dialog = callDialog
        dialog
                .setMessage(phoneNumber)
                .setPositiveButton(R.string.fragment_patient_appointment_arrival_pass_call_dialog_positive_action) {
                    // ACTION_DIAL only opens the dialer with the number filled in, and the user
                    // still places the call.
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:$phoneNumber")
                    onNewIntent(AppIntent(intent))
                }
        showAppDialog(dialog)
    }

    companion object {
        /**
         * Title and negative button are set on each new dialog; only the number-specific
         * parts are set per call.
         */
        private val callDialog get() = AppAlertDialog(true)
                .setTitle(R.string.fragment_patient_appointment_arrival_pass_call_dialog_title)
                .setNegativeButton(R.string.cancel)
    }
}
