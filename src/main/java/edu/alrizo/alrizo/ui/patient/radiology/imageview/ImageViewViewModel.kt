/*
 * Drives a paged viewer for the images of one radiology series. Setup posts the series title, a
 * subtitle and one empty image cell per offset. loadImage fetches one image through the documents
 * repository and puts its bytes into that cell. shareImage writes a loaded image to internal
 * storage and emits a share chooser. pendingAdapterItems holds the list most recently built, so
 * later changes start from it.
 */
package edu.alrizo.alrizo.ui.patient.radiology.imageview

import android.app.Application
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.AlriZoApplication
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.ImageSeries
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.PrintResponse
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellRadiologyImage
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.InternalStorage
import kotlinx.coroutines.launch
import java.io.File

class ImageViewViewModel(
        application: Application,
        identity: Identity?,
        patient: Patient?,
        val series: ImageSeries?
) : BasePatientViewModel(application, identity, patient) {

    private val mutableCurrentIndex: MutableLiveData<Int> = MutableLiveData()

    val currentIndex: LiveData<Int>
        get() = mutableCurrentIndex

    private val mutableAdapterItems: MutableLiveData<List<Any>> = MutableLiveData()

    /**
     * postValue hands its value to the main thread later, so mutableAdapterItems.value can lag
     * behind; each update builds from this field instead.
     */
    private var pendingAdapterItems: List<Any>? = null

    val adapterItems: LiveData<List<Any>>
        get() = mutableAdapterItems

    private val mutableToolbarSubtitle: MutableLiveData<VarArgResourceString> = MutableLiveData()

    val toolbarSubtitle: LiveData<VarArgResourceString>
        get() = mutableToolbarSubtitle

    init {
        updateTitle(VarArgResourceString(R.string.fragment_patient_image_view_toolbar_title, series?.name
                ?: ""))

        updateToolbarSubtitle(1)

        // One placeholder cell per offset; image bytes are loaded on demand
        val cellItems = series?.offsets?.mapIndexed { index, _ ->
            CellRadiologyImage(index, null)
        }

        pendingAdapterItems = cellItems
        // If series or its offsets is null, both fields stay null and no cells are shown.
        mutableAdapterItems.postValue(cellItems)
    }

    internal fun loadImage(offset: Int) {
        launch {
            // offset is a list position that picks series.offsets[offset], the value sent to the
            // repository.
            val data = RepositoryProvider.documentsRepository.radiologyImage(currentIdentity.value?.accessToken, currentIdentity.value?.deviceId, currentIdentity.value?.sessionId, currentPatient.value?.id, series?.filePath, series?.offsets?.get(offset), series?.auditInfo, series?.location)

            // Any failure or non-PrintResponse result leaves this null, and the cell is still
            // rebuilt with null bytes, e.g. CellRadiologyImage(3, null) for position 3.
            val imageData = (data as? ResponseData.Success)?.value as? PrintResponse

            // Built from the latest list under a lock, so loads finishing together keep each
            // other's result.
            synchronized(mutableAdapterItems) {
                // Only the cell at position offset is replaced; every other item is kept as it is.
                val cellItems = pendingAdapterItems?.mapIndexed { index, item ->
                    if (index == offset) {
                        return@mapIndexed CellRadiologyImage(offset, imageData?.contentBytes)
                    } else {
                        return@mapIndexed item
                    }
                }

                if (cellItems != null) {
                    pendingAdapterItems = cellItems
                    mutableAdapterItems.postValue(cellItems)
                }
            }
        }
    }

    internal fun shareImage(offset: Int) {
        // This reads the value observers last received, so a load posted but not yet delivered is
        // not seen; with no matching cell nothing is shared.
        val imageData = adapterItems.value?.filterIsInstance<CellRadiologyImage>()?.firstOrNull {
            it.index == offset
        }

        if (imageData != null) {
            val intent: Intent?

            val internalStorage = InternalStorage()

            // Every share uses the same file name, so each share overwrites the file from the
            // previous one.
            internalStorage.saveImage(getApplication<Application>(), imageData.contentBytes, imageFileName)

            val file = File(internalStorage.getImageUri(getApplication<Application>(), imageFileName))

            // getUriForFile throws IllegalArgumentException unless this authority matches a
            // FileProvider declared in the manifest whose paths cover the file.
            val uri = FileProvider.getUriForFile(
                    getApplication<Application>(),
                    "com.alrizo.patient.fileprovider",
                    file
            )

            intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.putExtra(Intent.EXTRA_TEXT, (getApplication<Application>() as AlriZoApplication).getString(R.string.fragment_patient_image_views_social_media_sharing_message))
            intent.type = "image/png"

            onNewIntent(AppIntent(Intent.createChooser(intent, (getApplication<Application>() as AlriZoApplication).getString(R.string.menu_share)), isExternalIntent = true))
        }
    }

    internal fun updateToolbarSubtitle(offset: Int) {
        mutableCurrentIndex.postValue(offset)

        // The shown number is offset + 1 out of series.imageCount; for example, offset 0 in a
        // 12-image series gives 1 and 12.
        mutableToolbarSubtitle.postValue(VarArgResourceString(R.string.fragment_patient_image_view_toolbar_subtitle, (offset + 1), series?.imageCount!!))
    }

    companion object {
        const val imageFileName = "Radiology_Image.png"
    }
}
