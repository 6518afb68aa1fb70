/*
 * Drives the session-expired screen. On creation, and again when the user taps to restart, it
 * emits a one-shot logout event if EpicLibrary reports a logged-in session. The restart tap then
 * also emits a PRELOGIN login-state event. Each state lives in a private MutableLiveData exposed
 * read-only for the fragment to observe.
 */
package edu.alrizo.alrizo.ui.login.expiration

import android.app.Application
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.authentication.LoggedInState
import javax.inject.Inject

@HiltViewModel
class ExpirationScreenViewModel @Inject constructor(
    application: Application,
    val identityManager: IdentityManager
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal var _adapterItems = MutableLiveData<List<Any>>()
    private var loggedInState = MutableLiveData<SingleLiveEvent<LoggedInState>>()
    private var logoutOfEpicState = MutableLiveData<SingleLiveEvent<Boolean>>()

    val adapterItems: LiveData<List<Any>>
        get() = _adapterItems
    val loggedInStateChanged: LiveData<SingleLiveEvent<LoggedInState>>
        get() = loggedInState
    val logoutOfEpic: LiveData<SingleLiveEvent<Boolean>>
        get() = logoutOfEpicState

    /**
     * Fixed English display strings keyed by name; they are not read from resources, so they are
     * not localized.
     */
    val textMap : Map<String, String> = mapOf(
        "iconAlt" to "Northfield Health Logo",
        "displayTitle" to "Your session has timed out",
        "shortDescription" to "Due to inactivity your session has ended.",
        "primaryCTALabel" to "Restart session"
    )

    /**
     * Runs at construction, before the fragment observes; LiveData keeps the value and delivers it
     * once an observer becomes active, so the initial logout event is not lost.
     */
    init {
        emitLogoutIfLoggedIn()
    }

    /**
     * Logout is emitted before PRELOGIN, so with active observers the fragment launches token
     * cleanup before the PRELOGIN state is relayed.
     */
    fun onLoginClicked() {
        emitLogoutIfLoggedIn()
        loggedInState.value = SingleLiveEvent(LoggedInState.PRELOGIN)
    }

    /**
     * When no session is active, no logout event is set.
     */
    private fun emitLogoutIfLoggedIn() {
        if (EpicLibrary.isLoggedIn()) {
            logoutOfEpicState.value = SingleLiveEvent(true)
        }
    }
}
