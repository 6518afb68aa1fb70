/*
 * Downloads the current patient's appointment guide as PDF bytes, saves them to a file named after
 * the patient id, and opens that file through a chooser intent passed to onNewIntent. loadData
 * does the work on a background dispatcher and reports the result only through LiveData: a
 * single-use event that shows or hides sharing, an error flag, and a fixed error cell. Because of
 * that, every update after init goes through postValue. reloadData clears both flags before it
 * starts another load, so a retry begins from a neutral state.
 */
package edu.alrizo.alrizo.ui.patient.appointments.pag

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.InternalStorage
import edu.alrizo.alrizo.utility.Pdf
import edu.alrizo.alrizo.utility.SingleLiveEvent
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PagViewModel(application: Application, identity: Identity?, patient: Patient?) :
    BasePatientViewModel(application, identity, patient) {

    /**
     * Each value is wrapped in a new SingleLiveEvent, so observers can treat each show or hide as
     * a one-time signal.
     */
    private val shareVisible = MutableLiveData<SingleLiveEvent<Boolean>>()
    private val error = MutableLiveData<Boolean>()
    private val _errorCell = MutableLiveData<CellErrorOrEmpty>()

    var pagFileName: String

    val isShareVisible: LiveData<SingleLiveEvent<Boolean>>
        get() = shareVisible

    val isError: LiveData<Boolean>
        get() = error

    val errorCell: LiveData<CellErrorOrEmpty>
        get() = _errorCell

    init {
        shareVisible.value = SingleLiveEvent(false)
        error.value = false
        _errorCell.value = errorCellDefault

        // Computed once at construction, so a later change to currentPatient does not rename the
        // file. For example, id 42 gives "PAG_42.pdf", and a null patient gives "PAG_null.pdf".
        pagFileName = "PAG_${currentPatient.value?.id}.pdf"
    }

    /**
     * Uses postValue because it is reached from loadData on Dispatchers.Default. Sharing is hidden
     * whenever the error shows.
     */
    private fun showError() {
        shareVisible.postValue(SingleLiveEvent(false))
        error.postValue(true)
    }

    /**
     * Identity values and the patient id are read at call time and passed as nullable values.
     */
    override suspend fun loadData(application: Application) = withContext(Dispatchers.Default) {
        when (val response = RepositoryProvider.appointmentsRepository.patientAppointmentGuide(
                currentIdentity.value?.accessToken,
                currentIdentity.value?.deviceId,
                currentIdentity.value?.sessionId,
                currentPatient.value?.id
            )) {
            is ResponseData.Success -> {
                // A success response can still carry no bytes. That case is treated like a
                // failure.
                val contentBytes = response.value.contentBytes
                if (contentBytes != null) {
                    // The file must be saved before viewPdf runs, because viewPdf looks the file
                    // up in InternalStorage by the same name. Sharing becomes visible only after
                    // both steps.
                    Pdf.saveFile(application, pagFileName, contentBytes)
                    viewPdf(application, pagFileName)
                    shareVisible.postValue(SingleLiveEvent(true))
                } else {
                    showError()
                }
            }
            is ResponseData.Failure -> showError()
        }
        // Makes Unit the block's value, so the function does not return the value of the when
        // expression.
        Unit
    }

    /**
     * Resets the error and share flags right away, then starts loadData in a coroutine. The error
     * cell is left unchanged.
     */
    internal fun reloadData() {
        shareVisible.postValue(SingleLiveEvent(false))
        error.postValue(false)

        launch {
            loadData(getApplication())
        }
    }

    /**
     * Any null along the way (file not found, or no URI) ends in showError.
     */
    fun viewPdf(context: Context, fileName: String) {
        val file: File? = InternalStorage().getPdfFile(context, fileName)
        if (file == null) showError()
        else {
            // The authority string has to match the FileProvider authority declared for the app.
            // Otherwise getUriForFile cannot resolve the file.
            val uri: Uri? = FileProvider.getUriForFile(
                getApplication(),
                "com.alrizo.patient.fileprovider",
                file
            )
            if (uri == null) {
                showError()
            } else {
                val newIntent = Intent()
                newIntent.action = Intent.ACTION_VIEW
                newIntent.setDataAndType(uri, "application/pdf")
                // Grants the receiving app read access to the content URI. This assignment
                // replaces any flags set earlier.
                newIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                val intent = Intent.createChooser(newIntent, "")
                val check = AppIntent(intent, 93, false, true)
                onNewIntent(check)
            }
        }
    }

    companion object {
        /**
         * Set as the error cell in init, and nothing in this class changes it afterwards. Its
         * action is a retry.
         */
        private val errorCellDefault = CellErrorOrEmpty(
            message = VarArgResourceString(R.string.fragment_patient_pag_error_title),
            detail = VarArgResourceString(R.string.fragment_patient_pag_error_detail),
            icon = R.drawable.layer_list_error_icon_phone_alert,
            actionText = VarArgResourceString(R.string.retry),
            actionType = CellErrorOrEmpty.Action.RETRY
        )
    }
}
