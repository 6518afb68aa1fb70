/*
 * Backs a proxy-request picker screen that lists either legal sexes or relationships, depending on
 * pickerType. loadData fetches the option list off the main thread into loadedOptions. It then
 * posts rows built by buildAdapterItems, or a single retry error cell when the fetch fails or
 * returns nothing. Taps update the selection and rebuild the rows so the picked one is flagged,
 * and clearing resets both selections. On back, the current selection returns to the caller as an
 * ITEM extra with RESULT_OK.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.picker

import android.app.Activity
import android.app.Application
import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.alrizo.patient.R

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.KeyValueStringString
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.GetValueResponse
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellRequestProxyPickerItem
import edu.alrizo.alrizo.utility.AppActivityResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RequestProxyPickerViewModel(application: Application, identity: Identity?, patient: Patient?, private val pickerType: RequestProxyPickerType, selectedLegalSex: String?, selectedRelationship: KeyValueStringString?): BasePatientViewModel(application, identity, patient) {
    companion object {
        /**
         * Shared error row used both for a failed fetch and for an empty list; its RETRY action is
         * handled in onClicked.
         */
        val errorCell = CellErrorOrEmpty(
            VarArgResourceString(R.string.error_or_empty_error_default_title),
            VarArgResourceString(R.string.empty),
            R.drawable.layer_list_error_icon_phone_alert,
            VarArgResourceString(R.string.retry),
            CellErrorOrEmpty.Action.RETRY
        )
    }

    var selectedLegalSex: String? = selectedLegalSex
        private set

    var selectedRelationship: KeyValueStringString? = selectedRelationship
        private set

    /**
     * Raw options from the last successful load: Strings for LEGAL_SEX, KeyValueStringString for
     * RELATIONSHIP. It stays null until then, and buildAdapterItems and onClicked both read it.
     */
    private var loadedOptions: List<Any>? = null

    private val _adapterItems = MutableLiveData<List<Any>>()
    val adapterItems: LiveData<List<Any>>
        get() = _adapterItems

    val isClearEnabled: Boolean
        get() = selectedLegalSex != null || selectedRelationship != null

    /**
     * Maps loadedOptions to rows whose second argument flags the current selection; for example,
     * options ["A","B"] with selectedLegalSex "B" yield rows (A,false) and (B,true).
     */
    private fun buildAdapterItems(): List<Any> {
        when (pickerType) {
            RequestProxyPickerType.LEGAL_SEX -> {
                return loadedOptions?.map { option ->
                    (option as String).let { CellRequestProxyPickerItem(it, selectedLegalSex.equals(it)) }
                } as List<Any>
            }
            RequestProxyPickerType.RELATIONSHIP -> {
                // Entries with a null key are dropped because the row title is the key; a
                // relationship row is flagged when its option equals selectedRelationship.
                return loadedOptions?.filter { (it as KeyValueStringString).key != null }
                    ?.map { CellRequestProxyPickerItem((it as KeyValueStringString).key!!, selectedRelationship == it) } as List<Any>
            }
        }
    }

    override suspend fun loadData(application: Application) {
        // Runs on the IO dispatcher, which is why results are sent with postValue rather than
        // assigned directly.
        withContext(Dispatchers.IO) {
            // Can be Strings or Relationship depending our Type
            val loadedResponse = when (pickerType) {
                RequestProxyPickerType.LEGAL_SEX -> {
                    RepositoryProvider.applicationRepository.getValueStrings(GetValueResponse.Key.PROXY_REQUEST_LEGAL_SEXES)
                }
                RequestProxyPickerType.RELATIONSHIP -> {
                    RepositoryProvider.applicationRepository.getValueIdNameList(GetValueResponse.Key.PROXY_REQUEST_RELATIONSHIPS)
                }
            }

            when (loadedResponse) {
                is ResponseData.Success -> {
                    // Both repository calls are read through GetValueResponse, whose value is
                    // taken as a list of whichever option type pickerType implies.
                    @Suppress("UNCHECKED_CAST")
                    val response = loadedResponse.value as GetValueResponse<*>
                    @Suppress("UNCHECKED_CAST")
                    val value = response.value as List<Any>?
                    if (!value.isNullOrEmpty()) {
                        loadedOptions = value
                        _adapterItems.postValue(buildAdapterItems())
                    } else {
                        _adapterItems.postValue(listOf(errorCell))
                    }
                }
                is ResponseData.Failure -> {
                    _adapterItems.postValue(listOf(errorCell))
                }
            }
        }
    }

    init {
        updateTitle(when (pickerType) {
            RequestProxyPickerType.LEGAL_SEX -> R.string.request_proxy_picker_legal_sex_title
            RequestProxyPickerType.RELATIONSHIP -> R.string.request_proxy_picker_relationship_title
        })
        // Starts with one Unit placeholder row so the list has an item before loadData posts its
        // result.
        _adapterItems.value = listOf(Unit)
    }

    ////////////////////////////////////////////////////////////////////////////////
    // region: Methods
    ////////////////////////////////////////////////////////////////////////////////
    internal fun onBackPressed() {
        // Returns RESULT_OK even with no selection, in which case the intent carries no ITEM
        // extra.
        val intent = Intent()
        selectedLegalSex?.let { intent.putExtra("ITEM", it) }
        selectedRelationship?.let { intent.putExtra("ITEM", it) }
        finishWithResult(AppActivityResult(Activity.RESULT_OK, intent))
    }

    internal fun onClearClicked() {
        selectedRelationship = null
        selectedLegalSex = null
        // Rows are only rebuilt once options have loaded, since buildAdapterItems needs them.
        if (loadedOptions != null) {
            _adapterItems.postValue(this.buildAdapterItems())
        }
    }

    internal fun onClicked(item: Any) {
        when (item) {
            is CellRequestProxyPickerItem -> {
                // Finds the option behind the tapped row by its title: a String option by
                // equality, a relationship by its key. If nothing matches, the selection becomes
                // null.
                val selected = loadedOptions?.firstOrNull {
                    (it as? String).equals(item.title) || (it as? KeyValueStringString)?.key == item.title
                }
                when (pickerType) {
                    RequestProxyPickerType.LEGAL_SEX -> selectedLegalSex = selected as? String
                    RequestProxyPickerType.RELATIONSHIP -> selectedRelationship = selected as? KeyValueStringString
                }
                _adapterItems.postValue(this.buildAdapterItems())
            }
            is CellErrorOrEmpty -> {
                when (item.actionType) {
                    CellErrorOrEmpty.Action.RETRY -> {
                        // Resets to the placeholder row before reloading; setValue requires being
                        // called on the main thread.
                        _adapterItems.setValue(listOf(Unit))
                        launch { loadData(getApplication()) }
                    }
                    else -> {}
                }
            }
        }
    }
    // endregion Methods
}
