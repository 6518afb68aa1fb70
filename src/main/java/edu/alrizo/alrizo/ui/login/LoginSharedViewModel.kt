/*
 * Holds the current LoggedInState at activity scope, starting at EXPIRED until a fragment reports
 * a new value.
 */
package edu.alrizo.alrizo.ui.login

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.authentication.LoggedInState
import javax.inject.Inject

@HiltViewModel
class LoginSharedViewModel @Inject constructor(
    application: Application,
    identityManager: IdentityManager
) : BaseViewModel(application, identityManager.identity, identityManager.patient) {

    private val loggedInStateLiveData: MutableLiveData<LoggedInState> =
        MutableLiveData<LoggedInState>().apply {
            // The initial value lets observers receive a state as soon as they subscribe.
            value = LoggedInState.EXPIRED
        }
    /**
     * Only the read-only LiveData is exposed, so all writes go through setLoggedInState.
     */
    val loggedInState: LiveData<LoggedInState> @Synchronized get() = loggedInStateLiveData

    fun setLoggedInState(state: LoggedInState) {
        // LiveData.setValue must run on the main thread.
        loggedInStateLiveData.value = state
    }

}
