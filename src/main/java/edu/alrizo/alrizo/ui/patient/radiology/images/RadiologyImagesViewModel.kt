package edu.alrizo.alrizo.ui.patient.radiology.images

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.ImageSeries
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.model.RadiologyExam
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.extension.formatted
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty.Action
import edu.alrizo.alrizo.ui.patient.radiology.imageview.ImageViewActivity
import kotlinx.coroutines.launch

class RadiologyImagesViewModel(app: Application, currentIdentity: Identity?, currentPatient: Patient?, val radiologyExam: RadiologyExam) : BasePatientViewModel(app, currentIdentity, currentPatient) {

    /**
     * Always holds exactly one item: the loading placeholder, the exam, or an error or empty cell.
     */
    private val adapterItemsLiveData: MutableLiveData<List<Any>> = MutableLiveData()
    val adapterItems: LiveData<List<Any>>
        get() = adapterItemsLiveData

    init {
        updateTitle(R.string.radiology_images_title)
    }

    /**
     * Load the data necessary to display our screen's UI components.
     * If the response contains an error or no image series, the adapter items
     * are updated to only contain the error cell or the empty cell.
     */
    override suspend fun loadData(app: Application) {
        // Content to show when the data has started loading
        adapterItemsLiveData.postValue(listOf(Unit))

        val documentsRepository = RepositoryProvider.documentsRepository

        // Missing identity or patient values are passed on as nulls rather than stopping the
        // request.
        val response = documentsRepository.radiologyImages(currentIdentity.value?.accessToken,
                currentIdentity.value?.deviceId,
                currentIdentity.value?.sessionId,
                currentPatient.value?.id,
                radiologyExam.imageSeriesKey)

        // Content to show if the data was loaded successfully, and content to show if the data has errored
        when (response) {
            is ResponseData.Success -> {
                // A null or empty series list both show the empty cell, and the exam's existing
                // imageSeries is left unchanged in that case.
                if (response.value.imageSeries.isNullOrEmpty()) {
                    adapterItemsLiveData.postValue(listOf(emptyCell))
                    trackTechnicalError(getTrackingString(R.string.screen_name_patient_radiology_images), emptyCell.message.formatted(app))
                } else {
                    // The fetched series are stored on the exam itself, so the single adapter item
                    // carries them and the adapter reads them from the exam.
                    radiologyExam.imageSeries = response.value.imageSeries
                    adapterItemsLiveData.postValue(listOf(radiologyExam))
                }
            }

            is ResponseData.Failure -> {
                trackTechnicalError(getTrackingString(R.string.screen_name_patient_radiology_images), errorCell.message.formatted(app))
                adapterItemsLiveData.postValue(listOf(errorCell))
            }
        }
    }

    /**
     * Handle touch events for the drawable items in the recyclerView.
     * @param item The item of the touched cell.
     */
    internal fun onClicked(item: Any) {
        when (item) {
            is ImageSeries -> {
                val bundle = Bundle()
                // The receiving screen must read the series under this same "IMAGE_SERIES" key.
                bundle.putParcelable("IMAGE_SERIES", item)
                launchActivityIntent(ImageViewActivity::class.java, bundle = bundle)
            }

            is CellErrorOrEmpty -> {
                when (item.actionType) {
                    // Only the error cell has RETRY, so tapping the empty cell (Action.NONE) does
                    // nothing; a retry reposts the loading item before fetching again.
                    Action.RETRY -> launch { loadData(getApplication()) }
                    else -> return
                }
            }
        }
    }

    /**
     * Shared across all instances; every screen shows the same empty and error cell objects.
     */
    companion object {
        val emptyCell = CellErrorOrEmpty(VarArgResourceString(R.string.radiology_images_empty_cell_title),
                VarArgResourceString(R.string.radiology_images_empty_cell_message), R.drawable.layer_list_info_icon_phone_alert,
                VarArgResourceString(R.string.empty), Action.NONE)

        val errorCell = CellErrorOrEmpty(VarArgResourceString(R.string.radiology_images_error_cell_title),
                VarArgResourceString(R.string.radiology_images_error_cell_message), R.drawable.layer_list_error_icon_phone_alert,
                VarArgResourceString(R.string.retry), Action.RETRY)
    }

}
