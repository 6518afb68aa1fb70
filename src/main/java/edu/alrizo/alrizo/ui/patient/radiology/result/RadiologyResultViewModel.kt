/*
 * Turns one radiology exam into display values and navigation for the result screen. The init
 * block posts the exam's name, provider full name, comment flag and images subtitle once. Because
 * LiveData keeps its latest value, observers attached later still receive them. Card taps come
 * back through onClicked, which either launches the matching activity with the exam in a Bundle or
 * shows the error dialog.
 */
package edu.alrizo.alrizo.ui.patient.radiology.result

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.activity.patient.DocumentActivity
import edu.alrizo.alrizo.activity.patient.TestResultCommentActivity
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.model.RadiologyExam
import edu.alrizo.alrizo.data.model.toOldDocument
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.patient.radiology.images.RadiologyImagesActivity

class RadiologyResultViewModel(
        application: Application,
        identity: Identity?,
        patient: Patient?,
        private val radiologyExam: RadiologyExam
) : BasePatientViewModel(application, identity, patient) {

    private val _name = MutableLiveData<String>()
    val name: LiveData<String>
        get() = _name

    private val _provider = MutableLiveData<String>()
    val provider: LiveData<String>
        get() = _provider

    private val _hasComment = MutableLiveData<Boolean>()
    val hasComment: LiveData<Boolean>
        get() = _hasComment

    private val _imagesSubtitle: MutableLiveData<VarArgResourceString> = MutableLiveData()
    val imagesSubtitle: LiveData<VarArgResourceString>
        get() = _imagesSubtitle


    init {
        updateTitle(R.string.radiology_result_title)

        _name.postValue(radiologyExam.name)
        // This is null when the exam has no provider or the provider has no name; the fragment
        // then hides the provider line.
        _provider.postValue(radiologyExam.provider?.name?.fullName)
        _hasComment.postValue(radiologyExam.hasComment)
        // With images, the subtitle invites a tap; without them it says they are unavailable.
        // Neither resource is given format arguments here.
        _imagesSubtitle.postValue(if (radiologyExam.hasImages) VarArgResourceString(R.string.fragment_patient_radiology_result_tap_to_view) else VarArgResourceString(R.string.fragment_patient_radiology_result_unavailable))

    }

    /**
     * Takes Any, so a value that is not a CardType matches no branch and does nothing.
     */
    internal fun onClicked(item: Any) {
        when (item) {
            // The document and comment screens get the same bundle, holding the exam converted by
            // toOldDocument plus a type string; they differ only in the activity launched.
            CardType.DOCUMENT -> {
                val b = Bundle()
                b.putParcelable("DOCUMENT", radiologyExam.toOldDocument())
                b.putString("DATA_TYPE", "Radiology")
                launchActivityIntent(DocumentActivity::class.java, bundle = b)
            }
            CardType.COMMENT -> {
                val b = Bundle()
                b.putParcelable("DOCUMENT", radiologyExam.toOldDocument())
                b.putString("DATA_TYPE", "Radiology")
                launchActivityIntent(TestResultCommentActivity::class.java, bundle = b)
            }
            CardType.IMAGES -> {
                // Checked again here because the images card stays clickable even when its
                // subtitle says images are unavailable.
                if (radiologyExam.hasImages) {
                    val b = Bundle()
                    b.putParcelable("RADIOLOGY_EXAM", radiologyExam)
                    launchActivityIntent(RadiologyImagesActivity::class.java, bundle = b)
                } else showAppDialog(errorDialog)
            }
        }
    }

    enum class CardType { DOCUMENT, COMMENT, IMAGES }

    companion object {
        /**
         * Built once in the companion object, so every instance of this view model shows the same
         * dialog object.
         */
        private val errorDialog = AppAlertDialog()
                .setTitle(R.string.were_sorry)
                .setMessage(R.string.fragment_patient_radiology_result_dialog_text)
                .setPositiveButton(R.string.ok)
    }

}
