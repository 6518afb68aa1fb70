package edu.alrizo.alrizo.ui

import android.app.Application
import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.SingleLiveEvent
import kotlinx.coroutines.CoroutineScope

/**
 * This class has the essentials for a model representing a patient.
 *
 * For a view model with no patient resources, see [BaseViewModel].
 *
 * @param application the Application that activity view models (AndroidViewModel) require
 * @param user the user identity and basic user information
 * @param patient the currently selected patient
 */
abstract class BasePatientViewModel(
    application: Application,
    user: Identity?,
    patient: Patient?,
) : BaseViewModel(
    application,
    user,
    patient,
    ), CoroutineScope {
    @VisibleForTesting
    val epicFunctionEvents: MutableLiveData<SingleLiveEvent<(Context) -> Unit>> = MutableLiveData()

    val epicFunction: LiveData<SingleLiveEvent<(Context) -> Unit>>
        get() = epicFunctionEvents

    /**
     * Epic listener that shows an access denied dialog on failure. Use this if you don't want to create
     * your own listener.
     */
    internal val defaultEpicFunctionalityListener: EpicLibrary.EpicFunctionalityListener by lazy {
        // Created lazily and then reused, so every caller shares one listener bound to this view
        // model.
        object : EpicLibrary.EpicFunctionalityListener {
            override fun onFailure() {
                // Shows a new dialog instance each time, because epicAccessDeniedDialog builds one
                // on every read.
                showAppDialog(epicAccessDeniedDialog)
            }
        }
    }

    internal fun launchEpicFunction(function: (Context) -> Unit) {
        // postValue lets this be called off the main thread; each function is wrapped in a
        // SingleLiveEvent so an observer that resubscribes does not run it again.
        epicFunctionEvents.postValue(SingleLiveEvent(function))
    }

    companion object {

        /**
         * A getter, not a stored value, so callers never share or mutate one dialog object.
         */
        val epicAccessDeniedDialog: AppAlertDialog
            get() = AppAlertDialog(true)
                .setTitle(R.string.were_sorry)
                .setMessage(R.string.fragment_native_my_chart_new_access_denied_dialog_message)
                .setPositiveButton(R.string.ok)
    }
}
