/*
 * Backs the Express Care Online introduction screen by fetching an HTML string keyed by the
 * patient's address state and exposing it, or a retryable error cell, through read-only LiveData.
 * loadData runs on the IO dispatcher, so results are delivered with postValue rather than set
 * directly. A failure with the requirements error id raises a dialog whose OK button finishes the
 * current activity. Any other failure posts the retry cell, whose action calls loadData again.
 * Identity changes also trigger a fresh load, and the button handlers either pass the current
 * patient to EpicLibrary.launchExpressCareOnline or open tapped links in EcoModalActivity.
 */
package edu.alrizo.alrizo.ui.patient.expresscareonline

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.GetValueResponse
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.patient.expresscareonline.ecomodal.EcoModalActivity
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.EpicLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExpressCareOnlineIntroductionViewModel(application: Application, identity: Identity?, patient: Patient?) : BasePatientViewModel(application, identity, patient) {

    private val htmlStringData = MutableLiveData<String>()
    private val errorCellData = MutableLiveData<CellErrorOrEmpty>()

    init {
        updateTitle(R.string.fragment_patient_home_evisit_title)
    }

    override suspend fun loadData(application: Application) {
        withContext(Dispatchers.IO) {

            // The state falls back to an empty string when the patient, its address or the state
            // is null, so the request is still made.
            when (val response = RepositoryProvider.applicationRepository.getValueString(GetValueResponse.Key.EXPRESS_CARE_ONLINE_INTRODUCTION,
                    currentPatient.value?.address?.state ?: "")) {
                is ResponseData.Success -> {
                    // A success with a null value posts an empty string instead of null, so
                    // observers always receive a String.
                    htmlStringData.postValue(response.value.value ?: "")
                }
                is ResponseData.Failure -> {
                    // Only this error id takes the dialog path; every other failure, including one
                    // with no matching id, falls to the retry cell.
                    if (response.errorId == "kExpressCareOnlineRequirements") {
                        // If errorMessage is null, showErrorDialog shows nothing, but the error is
                        // still tracked on the next line.
                        showErrorDialog(response.errorMessage)
                        trackTechnicalError(getTrackingString(R.string.screen_name_patient_eco), response.errorMessage)
                    } else { //display the empty/error drawable and trigger the error tracker
                        errorCellData.postValue(buildErrorOrEmptyCell())
                        trackTechnicalError(getTrackingString(R.string.screen_name_patient_eco), getTrackingString(R.string.evisit_introduction_error_text))
                    }
                }
            }
        }
    }

    /**
     * Reloads after the base class handles the new identity, because the patient, and with it the
     * state sent in the request, may have changed.
     */
    override fun onIdentityUpdated(identity: Identity?, patient: Patient?) {
        super.onIdentityUpdated(identity, patient)
        launch {
            loadData(getApplication())
        }
    }

    private fun buildErrorOrEmptyCell(): CellErrorOrEmpty {
        // copy leaves the shared template untouched and binds the retry action to this instance's
        // reloadData.
        return ERROR_CELL.copy(action = ::reloadData)
    }

    private fun reloadData() {
        launch {
            loadData(getApplication())
        }
    }

    private fun onDialogOkClicked() {
        onNewIntent(AppIntent(shouldFinishCurrentActivity = true))
    }

    private fun launchExpressCare(shouldPopticketModal: Boolean, context: Context) {
        // Throws a NullPointerException if no current patient is set when the button is tapped.
        EpicLibrary.launchExpressCareOnline(currentPatient.value!!, context, defaultEpicFunctionalityListener, shouldPopticketModal)
    }

    fun getError(): LiveData<CellErrorOrEmpty> = errorCellData
    fun getHtmlString(): LiveData<String> = htmlStringData

    internal fun onBeginRequestClicked(shouldPopticketModal: Boolean = true) {
        launchEpicFunction {context ->
        launchExpressCare(shouldPopticketModal, context)
        }
    }

    internal fun onWebLinkClicked(url: String) {
        trackOutboundLink(getTrackingString(R.string.screen_name_patient_eco), url)

        // The tapped URL is passed to EcoModalActivity as the MODAL_URL string extra.
        val intent = Intent(getApplication<Application>(), EcoModalActivity::class.java)
        val bundle = Bundle()
        bundle.putString("MODAL_URL", url)
        intent.putExtras(bundle)
        onAppIntent(AppIntent(intent))
    }

    fun showErrorDialog(message: String?) {
        message?.let {
            showAppDialog(AppAlertDialog().setIsCancellable(true)
                    .setTitle(R.string.were_sorry)
                    .setMessage(it)
                    .setPositiveButton(R.string.ok) { onDialogOkClicked() })
        }
    }

    companion object {
        // Template for the load failure cell; the retry action is attached per instance
        private val ERROR_CELL = CellErrorOrEmpty(VarArgResourceString(R.string.were_sorry), VarArgResourceString(R.string.evisit_introduction_error_text),
               R.drawable.layer_list_error_icon_phone_alert, VarArgResourceString(R.string.retry), CellErrorOrEmpty.Action.RETRY)
    }
}
