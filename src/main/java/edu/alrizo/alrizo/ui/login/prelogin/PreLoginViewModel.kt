/*
 * Turns the pre-sign-in choices into LoggedInState events for the fragment to pass on: LOGGED_IN
 * at creation when the authentication manager reports a session, and LOGIN on a sign-in tap;
 * account creation launches sign-up directly and emits nothing.
 */
package edu.alrizo.alrizo.ui.login.prelogin

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.extension.launchSignUp
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.authentication.AuthenticationManager
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.authentication.LoggedInState
import javax.inject.Inject

/**
 * The screen before sign-in: it offers signing in (the login step) and creating an account. A
 * user who is still signed in skips it.
 */
@HiltViewModel
class PreLoginViewModel @Inject constructor(
    application: Application,
    val identityManager: IdentityManager,
    private val authenticationManager: AuthenticationManager,
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {

    private val loggedInState = MutableLiveData<SingleLiveEvent<LoggedInState>>()
    val loggedInStateChanged: LiveData<SingleLiveEvent<LoggedInState>>
        get() = loggedInState

    init {
        if (authenticationManager.isAuthenticated()) {
            // Set synchronously during construction, so the event is already pending when the
            // fragment first observes, and LiveData delivers it then.
            loggedInState.value = SingleLiveEvent(LoggedInState.LOGGED_IN)
        }
    }

    fun onSignInClicked() {
        loggedInState.value = SingleLiveEvent(LoggedInState.LOGIN)
    }

    fun onCreateAccountClicked() {
        // Changes no state here, so loggedInStateChanged keeps whatever it last held.
        launchSignUp()
    }
}
