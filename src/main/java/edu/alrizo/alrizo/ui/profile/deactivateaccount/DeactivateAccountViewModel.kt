/*
 * Asks the identity repository for deactivation HTML using the current identity's access token. It
 * exposes the result as LiveData, or exposes an error cell whose action retries the load. loadData
 * runs on the IO dispatcher and posts its results. Link clicks from the fragment go either to a
 * call-confirmation dialog that dials and tracks the number, or to an external web link.
 */
package edu.alrizo.alrizo.ui.profile.deactivateaccount

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.extension.launchExternalWebLink
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.utility.AppIntent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeactivateAccountViewModel(application: Application, currentIdentity: Identity?, currentPatient: Patient?) : BaseViewModel(application, currentIdentity, currentPatient) {

    companion object {
        /**
         * One dialog is shared by all instances, and each showCallDialog call overwrites its
         * message and positive action, so the most recent number wins.
         */
        private val cancelDialog = AppAlertDialog(true)
            .setTitle(R.string.fragment_patient_appointment_call_dialog_title)
            .setNegativeButton(R.string.cancel)

        /**
         * This is a template with the RETRY action type but no handler; getErrorOrEmptyCell
         * attaches the handler through copy.
         */
        private val retryErrorCell = CellErrorOrEmpty(
            VarArgResourceString(R.string.request_proxy_introduction_error_message),
            VarArgResourceString(R.string.deactivate_account_error_detail),
            R.drawable.layer_list_error_icon_phone_alert,
            VarArgResourceString(R.string.retry),
            CellErrorOrEmpty.Action.RETRY
        )
    }

    private val htmlData = MutableLiveData<String>()
    private val errorData = MutableLiveData<CellErrorOrEmpty>()
    /**
     * The attached action relaunches loadData, so a retry posts either fresh HTML or another error
     * cell.
     */
    private fun getErrorOrEmptyCell() = retryErrorCell.copy(action = { launch { loadData(getApplication()) } })

    val htmlString: LiveData<String>
        get() = this.htmlData

    val error: LiveData<CellErrorOrEmpty>
        get() = this.errorData

    private fun showCallDialog(phoneNumber: String) {
        cancelDialog
            .setMessage(phoneNumber)
            .setPositiveButton(R.string.fragment_patient_appointment_call_dialog_positive_action) {
                // For phoneNumber "123" the URI is tel:123; ACTION_DIAL opens the dialer with that
                // number without placing the call.
                val intent = Intent(Intent.ACTION_DIAL).apply { data = Uri.parse("tel:$phoneNumber") }
                onNewIntent(AppIntent(intent, isExternalIntent = true))
                trackCallLink(getTrackingString(R.string.screen_name_profile_deactivate_account), phoneNumber)
            }

        showAppDialog(cancelDialog)
    }

    /**
     * postValue is used because this body runs off the main thread. A missing identity passes a
     * null token to the repository.
     */
    override suspend fun loadData(application: Application): Unit = withContext(Dispatchers.IO) {
        val response = RepositoryProvider.identityRepository.deactivateAccount(currentIdentity.value?.accessToken)
        when {
            // A null html field is posted as an empty string.
            response is ResponseData.Success -> htmlData.postValue(response.value.html.orEmpty())
            // Any response that is neither Success nor Failure posts nothing.
            response is ResponseData.Failure -> errorData.postValue(getErrorOrEmptyCell())
        }
    }

    /**
     * Called by the fragment for every link clicked in the web view.
     */
    internal fun onWebLinkClicked(url: String) {
        when {
            // Matching is case-insensitive and only a leading "tel:", which is removed whatever its
            // case, so "TEL:123" reaches the dialog as "123".
            url.startsWith("tel:", ignoreCase = true) -> showCallDialog(url.substring("tel:".length))
            else -> launchExternalWebLink(url)
        }
    }
}
