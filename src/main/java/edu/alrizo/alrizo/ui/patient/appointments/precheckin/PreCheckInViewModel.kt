package edu.alrizo.alrizo.ui.patient.appointments.precheckin

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellPreCheckInDescription
import edu.alrizo.alrizo.ui.model.cell.CellPreCheckInDetail
import edu.alrizo.alrizo.ui.model.cell.CellPreCheckInHeader
import edu.alrizo.alrizo.utility.AppActivityResult

/**
 * Shows what pre-check-in is for one appointment before it begins. Beginning hands the appointment
 * back to the screen that opened this one (request 27), which starts pre-check-in with it.
 */
class PreCheckInViewModel(application: Application, identity: Identity?, patient: Patient?, private val appointment: Appointment) : BasePatientViewModel(application, identity, patient) {

    /**
     * Built once, when the view model is created: the header, the visit's details, then what
     * pre-check-in asks for.
     */
    private val _adapterItems = MutableLiveData<List<Any>>().apply { value = buildItems() }

    val adapterItems: LiveData<List<Any>>
        get() = _adapterItems

    init {
        updateTitle(R.string.fragment_patient_appointment_precheckin_title)
    }

    /**
     * A detail without a value is left out.
     */
    private fun buildItems(): List<Any> {
        val items = mutableListOf<Any>()
        items += CellPreCheckInHeader(
                date = appointment.displayDate.orEmpty(),
                location = appointment.location?.name ?: appointment.description.orEmpty(),
                title = VarArgResourceString(R.string.fragment_patient_appointment_precheckin_header_title))
        currentPatient.value?.name?.formattedName?.let {
            items += CellPreCheckInDetail(VarArgResourceString(R.string.fragment_patient_appointment_precheckin_detail_patient), it)
        }
        appointment.displayTime?.let {
            items += CellPreCheckInDetail(VarArgResourceString(R.string.fragment_patient_appointment_precheckin_detail_time), it)
        }
        appointment.provider?.name?.formattedName?.let {
            items += CellPreCheckInDetail(VarArgResourceString(R.string.fragment_patient_appointment_precheckin_detail_provider), it)
        }
        items += CellPreCheckInDescription(
                VarArgResourceString(R.string.fragment_patient_appointment_precheckin_description_title),
                VarArgResourceString(R.string.fragment_patient_appointment_precheckin_description_value))
        return items
    }

    /**
     * Closes the screen with RESULT_OK and the appointment under "APPOINTMENT".
     */
    fun onBeginClicked() {
        finishWithResult(AppActivityResult(Activity.RESULT_OK, Intent().putExtra("APPOINTMENT", appointment)))
    }
}
