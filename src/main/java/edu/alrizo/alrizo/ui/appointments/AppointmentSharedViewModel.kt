/*
 * Carries tab-switch requests to the appointments screen. changeTabTo posts the tab wrapped in a
 * SingleLiveEvent. The fragment gets this view model from its activity and reads each request once
 * through contentIfNotHandled.
 */
package edu.alrizo.alrizo.ui.appointments

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import javax.inject.Inject

@HiltViewModel
class AppointmentSharedViewModel @Inject constructor(
    application: Application,
    identityManager: IdentityManager,
) : BasePatientViewModel(application, identityManager.getIdentity(), identityManager.patient) {
    private val tabChangeEvent = MutableLiveData<SingleLiveEvent<AppointmentTab>>()

    fun changeTabTo(tab: AppointmentTab) {
        // Setting value directly must happen on the main thread.
        tabChangeEvent.value = SingleLiveEvent(tab)
    }

    val changeTabTo: LiveData<SingleLiveEvent<AppointmentTab>> = tabChangeEvent
}
