/*
 * Backs a privacy screen holding a single switch cell, publishing its state through LiveData that
 * starts as Loading and becomes Loaded once init posts the cell list. Toggling the switch updates
 * the local tracking flag through TealiumHelper and rebuilds the cell. When an identity is
 * present, it also sends the new value to the settings repository in a coroutine. The dialog title
 * and text are read from UserPreferences once, at construction, and reused for every rebuild.
 */
package edu.alrizo.alrizo.ui.profile.privacy

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.model.EmptyListItem
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellPrivacySwitch
import edu.alrizo.alrizo.utility.TealiumHelper
import edu.alrizo.alrizo.utility.UserPreferences
import kotlinx.coroutines.launch

internal class PrivacyViewModel(application: Application, identity: Identity?, patient: Patient?) : BaseViewModel(application, identity, patient) {
    val uiState: LiveData<PrivacyUiState>
        get() = uiStateData
    /**
     * Observers see Loading until init posts the cell list.
     */
    private val uiStateData = MutableLiveData<PrivacyUiState>(PrivacyUiState.Loading())
    private val privacyPolicyUrl = "https://www.provider.example/about-this-site/privacy-policy"

    private var privacyDialogTitle: String = UserPreferences(application).privacyDialogTitle
    private var privacyDialogText: String = UserPreferences(application).privacyDialogText

    /**
     * A new cell is built on each read, so its initial value reflects whatever isTrackingEnabled
     * returns at that moment.
     */
    val privacySwitchCell: CellPrivacySwitch
        get() = CellPrivacySwitch(
        title = VarArgResourceString(
            stringId = R.string.fragment_profile_privacy_content_title,
            privacyDialogTitle
        ),
        description = VarArgResourceString(
            stringId = R.string.fragment_profile_privacy_description,
            privacyDialogText
        ),
        label = VarArgResourceString(
            stringId = R.string.fragment_profile_privacy_switch_label,
            privacyDialogTitle
        ),
        initial = TealiumHelper.isTrackingEnabled(),
        privacyUrl = privacyPolicyUrl
    )

    fun setItems(items: List<Any>) {
        postUiState(PrivacyUiState.Loaded(items))
    }

    /**
     * Runs after the property initializers above, so the values privacySwitchCell reads are
     * already set when posted.
     */
    init {
        initAppBar()
        setItems(listOf(privacySwitchCell))
    }

    /**
     * Switch taps are ignored here; only an EmptyListItem whose action is the retry string starts
     * a reload.
     */
    fun itemSelected(item: Any) {
        if (item is CellPrivacySwitch) {
            //Do Nothing
        } else if (item is EmptyListItem) {
            if (item.action == R.string.retry) {
                launch { loadData(getApplication()) }
            }
        }
    }

    /**
     * postValue can be called off the main thread; if several posts land before the main thread
     * runs, observers receive only the last.
     */
    fun postUiState(uiState: PrivacyUiState) {
        uiStateData.postValue(uiState)
    }

    /**
     * The local flag is set before the cell is rebuilt, so the rebuilt cell starts from the new
     * value; without an identity only the local setting changes.
     */
    fun onCheckedChanged(itemData: Any?, isChecked: Boolean) {
        if (itemData is CellPrivacySwitch) {
            TealiumHelper.updateEnabledFlag(getApplication(), isChecked)
            setItems(listOf(privacySwitchCell))
            if (currentIdentity.value != null) {
                launch { updateTrackingPreference(isChecked) }
            }
        }
    }

    private suspend fun updateTrackingPreference(enabled: Boolean) {
        // The identity is read again inside the coroutine, so nothing is sent if it was cleared
        // after launch.
        currentIdentity.value?.also {
            val responseData = RepositoryProvider.settingsRepository.updatePreference(
                it.accessToken,
                it.deviceId,
                it.sessionId,
                it.userId,
                enabled
            )
        }
    }

    /**
     * Each subtype fixes state: Loading sets isLoading true, Loaded sets it false.
     */
    internal sealed class PrivacyUiState(var state: PrivacyState? = null) {
        data class Loading(val message: String? = null) :
            PrivacyUiState(PrivacyState(isLoading = true))

        data class Loaded(val items: List<Any>?) :
            PrivacyUiState(PrivacyState(isLoading = false))
    }
}
