/*
 * Loads the HTML instructions for one appointment and publishes them as LiveData, along with a
 * flag that says whether the itinerary button should show. loadData runs on Dispatchers.Default
 * and fetches through the appointments repository with the current identity's token, the patient
 * id and the appointment's instructions value. Success and failure both end in
 * setInstructionsHtml, so every load sets both LiveData values. onPagClick opens PagActivity.
 */
package edu.alrizo.alrizo.ui.patient.appointments.instructions

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.InstructionsResponse
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.patient.appointments.pag.PagActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppointmentInstructionsViewModel (
    application: Application, identity: Identity?, patient: Patient?, var appointment: Appointment
) : BasePatientViewModel(application, identity, patient) {
    private val _appointmentInstructionsHtml = MutableLiveData<String>()
    val appointmentInstructionsHtml: LiveData<String>
        get() = _appointmentInstructionsHtml

    private val _shouldShowPatientItinerary = MutableLiveData<Boolean>()
    val shouldShowPatientItinerary: LiveData<Boolean>
        get() = _shouldShowPatientItinerary

    private fun launchPagActivity() = launchActivityIntent(PagActivity::class.java)


    /* Loading */

    override suspend fun loadData(application: Application) {
        withContext(Dispatchers.Default) {
            when (val data = RepositoryProvider.appointmentsRepository.patientAppointmentInstructions(currentIdentity.value?.accessToken, currentPatient.value?.id, appointment.instructions)) {
                is ResponseData.Success -> {
                    // The cast assumes a successful result carries an InstructionsResponse; any
                    // other type throws ClassCastException.
                    val response = data.value as InstructionsResponse
                    // Null instructions become an empty string, the same result a failure gives.
                    setInstructionsHtml(response.instructions ?: "")
                }
                is ResponseData.Failure -> showEmptyInstructions()
            }
        }
    }

    internal fun onPagClick() = launchPagActivity()

    private fun showEmptyInstructions() = setInstructionsHtml("")

    private fun setInstructionsHtml(instructions: String) {
        // postValue is needed because this runs on a background dispatcher, not the main thread.
        _appointmentInstructionsHtml.postValue(instructions)

        // With the feature disabled (true), false is posted and the button is hidden; false or no
        // patient at all (null) posts true.
        when (currentPatient.value?.isDisabledFeature("APPT_CARD_PAG_BUTTON")) {
            true -> {
                _shouldShowPatientItinerary.postValue(false)
            }
            false, null -> {
                _shouldShowPatientItinerary.postValue(true)
            }
        }
    }

}
