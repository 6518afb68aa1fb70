/*
 * Routes broadcasts to a LoginFragment by their unwrapped action string. A foreground event
 * reloads organizations, and a login event is handled at once or held until the fragment resumes.
 * Two other actions forward to the favorite-orgs and get-help handlers, and any unmatched action
 * is ignored.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.utilities.IntentUtil
import com.brivitra.patientengagement.core.utilities.broadcast.unwrapAction
import kotlinx.coroutines.launch

class LoginFragmentLoginBroadcastReceiverClosure(private val fragment: LoginFragment): BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The branches compare against the value returned by unwrapAction, so each case string
        // must equal that unwrapped form.
        val receivedAction = intent.unwrapAction()
        when (receivedAction) {
            "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED" -> {
                // Launched in the fragment's lifecycleScope, so onReceive returns at once and the
                // loading is cancelled if the fragment's lifecycle is destroyed.
                fragment.lifecycleScope.launch { fragment.loadOrganizations(isResuming = true) }
                return
            }
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT" -> {
                // The static pending event is cleared only when this broadcast matches it, so a
                // different stored event is kept.
                if (IntentUtil.areIntentsEqual(LoginFragment.pendingLoginEvent, intent)) {
                    LoginFragment.pendingLoginEvent = null
                }

                // Below RESUMED, for example STARTED or CREATED, the intent is parked in
                // pausedLoginEvent and replaces any earlier parked event.
                if (!fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    // if app wasn't resumed when this message arrives, we'll want to process on resume
                    fragment.pausedLoginEvent = intent
                } else {
                    fragment.handleLoginEvent(intent)
                }
                return
            }
            "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_CHANGE_FAVORITE_ORGS" -> {
                fragment.onFavoriteOrgsChanged()
                return
            }
            "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_GET_HELP" -> {
                fragment.launchGetHelp()
                return
            }
            else -> return
        }
    }
}
