/*
 * Fetches deactivation content from the identity repository with the current access token,
 * publishes its HTML through htmlString, and routes link taps to a call dialog or an external
 * browser. Loading state is posted before the request, then completion or error after it. Any
 * data-state user action retries by calling loadData again.
 */
package edu.alrizo.alrizo.ui.deactivateaccount

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.extension.launchExternalWebLink
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class DeactivateAccountViewModel @Inject constructor(
    application: Application,
    val identityManager: IdentityManager
) : BasePatientViewModel(
    application,
    identityManager.getIdentity(),
    identityManager.getPatient(),
) {

    private var mutableHtmlString = MutableLiveData<String>()

    val htmlString: LiveData<String>
        get() = mutableHtmlString

    /**
     * One dialog instance is reused; showCallDialog overwrites its message and positive action
     * each time, so the most recently tapped number is the one dialed.
     */
    private val cancelDialog = AppAlertDialog(true)
        .setTitle(R.string.fragment_patient_appointment_call_dialog_title)
        .setNegativeButton(R.string.cancel)

    private fun showCallDialog(callNumber: String) {
        cancelDialog.apply {
            setMessage(callNumber)
            setPositiveButton(R.string.fragment_patient_appointment_call_dialog_positive_action) {
                dialPhoneNumber(callNumber)
            }
        }
        showAppDialog(cancelDialog)
    }

    private fun dialPhoneNumber(phone: String) {
        // The number is re-prefixed with lowercase "tel:", so a link tapped as "TEL:5551234" is
        // dialed as "tel:5551234".
        val uriResult = Uri.parse("tel:$phone")
        val intent = Intent(Intent.ACTION_DIAL).apply { data = uriResult }
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        onNewIntent(AppIntent(intent, isExternalIntent = true))
        trackCallLink(getTrackingString(R.string.screen_name_profile_deactivate_account), phone)
    }

    init {
        initAppBar()
    }

    /**
     * The action value is ignored; every action triggers a full reload.
     */
    override fun dataStateUserAction(action: Int) {
        loadData()
    }

    fun loadData() {
        launch {
            postLoadingStateLoading()

            // A missing identity passes a null token straight to the repository.
            val result = RepositoryProvider.identityRepository.deactivateAccount(
                this@DeactivateAccountViewModel.currentIdentity.value?.accessToken
            )

            // Process response
            when (result) {
                is ResponseData.Success -> {
                    // A null html field becomes an empty string, so observers always receive a
                    // non-null String.
                    mutableHtmlString.postValue(result.value.html ?: "")
                    postLoadingStateLoadingComplete()
                }
                is ResponseData.Failure -> {
                    postDataStateError()
                }
            }
        }
    }

    internal fun onWebLinkClicked(url: String) {
        // The check is case-insensitive and matches only a "tel:" prefix, which is stripped below
        // whatever its case; "TEL:123" passes the check and loses its prefix.
        if (url.startsWith("tel:", ignoreCase = true)) {
            // For "tel:5551234" the dialog shows "5551234".
            showCallDialog(url.substring("tel:".length))
        } else {
            launchExternalWebLink(url)
        }
    }

}
