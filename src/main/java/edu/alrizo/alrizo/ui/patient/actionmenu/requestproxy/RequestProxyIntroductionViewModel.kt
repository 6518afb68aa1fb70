/*
 * Loads the proxy-access introduction text from the application repository and exposes it, or an
 * error cell, as LiveData for the screen to observe. The title is set once at construction. The
 * begin handler opens the request form with a request code, and the completion handler finishes
 * the screen with RESULT_OK and the identity.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.GetValueResponse
import edu.alrizo.alrizo.data.response.GetValueStringResponse
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.extension.launchCustomTabIntent
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.form.RequestProxyFormActivity
import edu.alrizo.alrizo.utility.AppActivityResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RequestProxyIntroductionViewModel(application: Application, identity: Identity?, patient: Patient?) : BasePatientViewModel(application, identity, patient) {

    private var htmlStringData = MutableLiveData<String>()
    private var errorData = MutableLiveData<CellErrorOrEmpty>()

    val error: LiveData<CellErrorOrEmpty>
        get() = errorData

    val htmlString: LiveData<String>
        get() = htmlStringData

    init {
        updateTitle(R.string.request_proxy_introduction_title)
    }

    /**
     * Runs on Dispatchers.IO, so both branches use postValue, which is allowed off the main thread
     * where setValue is not. A null text becomes an empty string. Any failure both posts an error
     * cell and records a technical error under this screen's tracking name.
     */
    override suspend fun loadData(context: Application) = withContext(Dispatchers.IO) {
        val getValueResponse = RepositoryProvider.applicationRepository.getValueString(GetValueResponse.Key.REQUEST_PROXY_ACCESS_INTRODUCTION)
        when (getValueResponse) {
            is ResponseData.Success<*> -> {
                // Success carries an untyped value, so it is cast to the string response for the
                // requested key.
                val getValueResponseData = getValueResponse.value as GetValueStringResponse

                htmlStringData.postValue(getValueResponseData.value ?: "")
            }
            is ResponseData.Failure -> {
                errorData.postValue(buildErrorCell())
                trackTechnicalError(getTrackingString(R.string.screen_name_patient_request_access), getTrackingString(R.string.request_proxy_introduction_error_detail))
            }
        }
    }

    internal fun onBeginRequestClicked() {
        launchActivityIntent(RequestProxyFormActivity::class.java, requestCode = RequestCode.REQUEST_PROXY_ACCESS)
    }

    /**
     * The identity goes into the result intent under the "CURRENT_IDENTITY" extra.
     */
    internal fun onProxyAccessRequestCompleted(identity: Identity) {
        val intent = Intent()
        intent.putExtra("CURRENT_IDENTITY", identity)

        finishWithResult(AppActivityResult(Activity.RESULT_OK, intent))
    }

    internal fun onWebLinkClicked(url: String) {
        launchCustomTabIntent(url)
    }

    // The error cell's retry action reloads the introduction text.
    fun buildErrorCell() = defaultErrorCell.copy { retryLoadData(this) }

    companion object {

        /**
         * Shared by all instances and tied to no view model; buildErrorCell copies it and binds
         * the retry action to the calling instance.
         */
        private val defaultErrorCell = CellErrorOrEmpty(
            message = VarArgResourceString(R.string.request_proxy_introduction_error_message),
            detail = VarArgResourceString(R.string.request_proxy_introduction_error_detail),
            icon = R.drawable.layer_list_error_icon_phone_alert,
            actionText = VarArgResourceString(R.string.retry),
            actionType = CellErrorOrEmpty.Action.RETRY)

        /**
         * Starts a coroutine on the given view model and reruns its loadData, so a retry posts to
         * the same LiveData as the first load.
         */
        private fun retryLoadData(viewModel: RequestProxyIntroductionViewModel) {
            viewModel.launch { viewModel.loadData(viewModel.getApplication<Application>()) }
        }
    }
}
