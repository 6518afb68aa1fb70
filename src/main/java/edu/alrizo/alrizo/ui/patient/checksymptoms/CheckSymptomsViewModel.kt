package edu.alrizo.alrizo.ui.patient.checksymptoms

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.response.GetValueResponse
import edu.alrizo.alrizo.data.response.GetValueStringResponse
import edu.alrizo.alrizo.extension.launchCustomTabIntent
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.utility.EpicLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CheckSymptomsViewModel(application: Application, identity: Identity?, patient: Patient?)
    : BasePatientViewModel(application, identity, patient) {

    private val htmlStringData = MutableLiveData<String?>()
    private val errorData = MutableLiveData<CellErrorOrEmpty>()

    /**
     * LiveData exposed to the fragment
     */
    val htmlString: LiveData<String?>
        get() = htmlStringData

    /**
     * LiveData exposed to the fragment
     */
    val error: LiveData<CellErrorOrEmpty>
        get() = errorData

    init {
        updateTitle(R.string.check_symptoms_title)
    }

    /**
     * Suspending coroutine function to load html text for this function
     */
    override suspend fun loadData(application: Application) = withContext(Dispatchers.IO) {
        // An unknown patient or state is sent as an empty string rather than skipping the request.
        when (val result = RepositoryProvider.applicationRepository
                .getValueString(GetValueResponse.Key.CHECK_SYMPTOMS, currentPatient.value?.address?.state ?: "")) {
            is ResponseData.Success -> {
                // Save the html data to be passed up to the UI when it's ready
                htmlStringData.postValue((result.value as GetValueStringResponse).value ?: "")
            }
            is ResponseData.Failure -> {
                // Track the error with the application analytics store
                trackTechnicalError(getTrackingString(R.string.screen_name_patient_check_symptoms),
                        getTrackingString(R.string.evisit_introduction_error_text))

                // Pass up required data for any error handling in the UI
                errorData.postValue(getErrorOrEmptyCell())
            }
        }
    }

    /**
     * Builds a fresh error cell each time so its retry action reruns loadData in this view model's
     * scope.
     */
    private fun getErrorOrEmptyCell(): CellErrorOrEmpty {
        // Retrying reloads the data
        return defaultErrorCell.copy(action = {
            launch {
                // A retry loads again on the IO dispatcher; a second failure posts another error
                // cell.
                loadData(getApplication())
            }
        })
    }

    /**
     * Fails with a NullPointerException if no current patient is set when the button is pressed.
     */
    internal fun onBeginRequestClicked(finishActivityAfterLaunch: Boolean = true) {
        // Launch the symptom checker where ever the activity is found
        launchEpicFunction { EpicLibrary.launchSymptomChecker(currentPatient.value!!, it, defaultEpicFunctionalityListener, finishActivityAfterLaunch) }
    }

    /**
     * The link is tracked before the custom tab opens.
     */
    internal fun onWebLinkClicked(url: String) {
        trackOutboundLink(getTrackingString(R.string.screen_name_patient_check_symptoms), url)
        launchCustomTabIntent(url)
    }

    /**
     * Shared template that is copied per error, so the retry action is never stored on the shared
     * instance.
     */
    companion object {
        // Create the shared default error cell that's used to generate updates at runtime
        private val defaultErrorCell = CellErrorOrEmpty(
                message = VarArgResourceString(R.string.were_sorry),
                detail = VarArgResourceString(R.string.check_symptoms_error_detail),
                icon = R.drawable.layer_list_error_icon_phone_alert,
                actionText = VarArgResourceString(R.string.retry),
                actionType = CellErrorOrEmpty.Action.RETRY)
    }
}
