/*
 * Backs the patient radiology list screen. A Pager feeds RadiologyDataSource pages, and the source
 * calls back into this view model to record raw items, turn them into CellRadiologyResult cells
 * and map failures to shared error or empty cells. Formatting also captures the first non-empty
 * disclaimer, which drives the info button and the disclaimer dialog, so both stay inactive until
 * a page has been formatted. Cell clicks open the result screen, finish the activity, or post
 * refresh and retry events for the observing screen.
 */
package edu.alrizo.alrizo.ui.patient.radiology

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.model.RadiologyExam
import edu.alrizo.alrizo.extension.formatted
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellRadiologyResult
import edu.alrizo.alrizo.ui.patient.radiology.result.RadiologyResultActivity
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.UserPreferences
import kotlinx.coroutines.flow.Flow

class RadiologyViewModel(
    application: Application,
    identity: Identity?,
    patient: Patient?
) : BasePatientViewModel(application, identity, patient) {
    private var _refreshData = MutableLiveData<SingleLiveEvent<Boolean>>()
    val refreshData: LiveData<SingleLiveEvent<Boolean>>
        get() = _refreshData
    private var _retryData = MutableLiveData<SingleLiveEvent<Boolean>>()
    val retryData: LiveData<SingleLiveEvent<Boolean>>
        get() = _retryData
    private var items = MutableLiveData<List<Any>>()
    private var disclaimer: String? = null

    /**
     * Pages hold 10 items and prefetch 5 ahead. cachedIn(viewModelScope) keeps loaded pages shared
     * across collectors, for example after a configuration change.
     */
    val pagingDataViewStates: Flow<PagingData<Any>> =
        Pager(PagingConfig(pageSize = 10, prefetchDistance = 5, enablePlaceholders = true)) {
            createPagingSource(identity, patient, this)
        }.flow.cachedIn(viewModelScope)

    /**
     * Read once at construction; showDisclaimer clears it both here and in preferences after the
     * automatic showing.
     */
    private var showInfo = UserPreferences(getApplication()).showInfoRadiology()

    private fun createPagingSource(
        identity: Identity?,
        patient: Patient?,
        viewModel: RadiologyViewModel
    ) =
        RadiologyDataSource(
            identity, patient,
            adapterItemsProcessor = {
                viewModel.appendItems(it)
            },
            adapterItemsFormatter = {
                viewModel.toCells(it) // transform to cells.
            },
            errorOrEmptyCellProvider = {
                viewModel.resolveErrorCell(it) // handle error as a cell.
            },
            "Lazy"
        )

    /**
     * Accumulates across pages by copying the stored list and appending to it: with [a, b] stored
     * and [c] passed, items becomes [a, b, c]. A null list keeps the contents but still reassigns
     * the value.
     */
    private fun appendItems(list: List<Any>?) {
        items.value = mutableListOf<Any>().apply {
            items.value?.let {
                addAll(it)
            }

            list?.let {
                addAll(it)
            }
        }.toList()
    }

    /**
     * Keeps only RadiologyExam entries, wrapping each in a cell and dropping anything else. The
     * disclaimer comes from the first exam with a non-empty one, and later exams do not replace
     * it.
     */
    fun toCells(list: List<Any>?): List<Any> = mutableListOf<Any>().apply {
        list?.forEach { type ->
            if (type is RadiologyExam) {
                if (disclaimer.isNullOrEmpty()) {
                    disclaimer = type.disclaimer
                }

                add(CellRadiologyResult(type))
            }
        }
    }

    /**
     * False until toCells has seen an exam with a disclaimer.
     */
    val isInfoButtonVisible: Boolean
        get() = !disclaimer.isNullOrEmpty()

    internal fun onClicked(item: Any) {
        when (item) {
            is CellRadiologyResult -> {
                val bundle = Bundle()
                bundle.putParcelable("RADIOLOGY_EXAM", item.radiologyExam)

                launchActivityIntent(
                    RadiologyResultActivity::class.java,
                    bundle = bundle
                )
            }
            // Matches only when the clicked item is the RETRY action value itself, and emits a
            // retry event. A CellErrorOrEmpty whose action is RETRY falls to the next branch and
            // posts a refresh event instead.
            CellErrorOrEmpty.Action.RETRY -> {
                emitRetry()
            }
            is CellErrorOrEmpty -> {
                when (item.actionType) {
                    CellErrorOrEmpty.Action.RETRY -> {
                        refreshData()
                    }
                    CellErrorOrEmpty.Action.CLOSE -> {
                        onNewIntent(AppIntent(shouldFinishCurrentActivity = true))
                    }
                    else -> { }
                }
            }
        }
    }

    /**
     * postValue allows calls from off the main thread.
     */
    internal fun refreshData() {
        _refreshData.postValue(SingleLiveEvent(true))
    }

    /**
     * Does nothing until a disclaimer is known. With force it always shows. Otherwise it shows
     * only while the stored preference is true and skipPreference is false, then turns the
     * preference off, so the automatic showing happens once.
     */
    internal fun showDisclaimer(force: Boolean = true, skipPreference: Boolean = false) {
        disclaimer?.let { disclaimer ->
            disclaimerDialog.setMessage(disclaimer)?.let {
                if (force) {
                    showAppDialog(disclaimerDialog)
                } else if (showInfo && !skipPreference) {
                    showInfo = false
                    showAppDialog(disclaimerDialog)
                    UserPreferences(getApplication()).setShowInfoRadiology(showInfo)
                }
            }
        }
    }

    /**
     * A null exception, or any type other than EMPTY or MINOR_PROXY, gets the retryable error
     * cell. Every result is reported through trackTechnicalError, including the empty cell.
     */
    fun resolveErrorCell(e: RadiologyDataSource.RadiologyException?): CellErrorOrEmpty {
        val cell = when (e?.type) {
            RadiologyDataSource.RadiologyException.Type.EMPTY -> emptyCell
            RadiologyDataSource.RadiologyException.Type.MINOR_PROXY -> minorProxyCell
            else -> errorCell
        }

        trackTechnicalError(getTrackingString(R.string.screen_name_patient_radiology_result), cell.message.formatted(getApplication()))

        return cell
    }

    fun emitRetry() {
        _retryData.postValue(SingleLiveEvent(true))
    }

    companion object {
        /**
         * Held in the companion, so all RadiologyViewModel instances share one dialog, and each
         * showDisclaimer call overwrites its message.
         */
        private val disclaimerDialog = AppAlertDialog()
            .setTitle(R.string.dialog_radiology_disclaimer_title)
            .setPositiveButton(R.string.ok)
        /**
         * Action NONE, so onClicked ignores taps on it.
         */
        private val emptyCell = CellErrorOrEmpty(
            VarArgResourceString(R.string.radiology_empty_cell_title),
            VarArgResourceString(R.string.radiology_empty_cell_message),
            R.drawable.layer_list_info_icon_phone_alert,
            VarArgResourceString(R.string.empty),
            CellErrorOrEmpty.Action.NONE
        )
        private val errorCell = CellErrorOrEmpty(
            VarArgResourceString(R.string.radiology_error_cell_title),
            VarArgResourceString(R.string.radiology_error_cell_message),
            R.drawable.layer_list_error_icon_phone_alert,
            VarArgResourceString(R.string.retry),
            CellErrorOrEmpty.Action.RETRY
        )
        /**
         * Its CLOSE action finishes the current activity.
         */
        private val minorProxyCell = CellErrorOrEmpty(
            VarArgResourceString(R.string.were_sorry),
            VarArgResourceString(R.string.minor_proxy_alert),
            R.drawable.layer_list_info_icon_phone_alert,
            VarArgResourceString(R.string.close),
            CellErrorOrEmpty.Action.CLOSE
        )
    }
}
