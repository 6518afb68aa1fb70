/*
 * Decides whether the user counts as authenticated, re-checking a cached state on each query
 * rather than trusting it. getAuthState and isAuthenticated run refreshAuthState, which drops an
 * AUTHENTICATED state once either the token date check or the stored last-auth time passes the
 * timeout. It raises an UNAUTHENTICATED state only when the identity manager holds valid state and
 * neither check has expired. setAuthState forces a state directly, and the next query may still
 * change it.
 */
package edu.alrizo.alrizo.utility.authentication

import android.app.Application
import androidx.annotation.VisibleForTesting
import edu.alrizo.alrizo.ui.login.AuthHelper
import edu.alrizo.alrizo.utility.UserPreferences
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Implementation of {@link AuthenticationManager}.
 */
@Singleton
@SuppressWarnings("RedundantModifier")
class AuthenticationManagerImpl
@Inject
constructor(private val application: Application, private val identityManager: IdentityManager, private val authTimeoutMinutes: Long) :
        AuthenticationManager {

    private var authState: AuthState = AuthState.UNAUTHENTICATED

    // With a timeout of 15 minutes this returns 900000.
    fun getAuthTimeoutMillis() = TimeUnit.MINUTES.toMillis(authTimeoutMinutes)

    @SuppressWarnings("ComplexMethod")
    fun refreshAuthState(): AuthState {
        when (authState) {
            AuthState.AUTHENTICATED -> {
                if (isTokenTimedOut() || isAuthDateExpired()) {
                    //Timed out, set to unauthenticated
                    authState = AuthState.UNAUTHENTICATED
                }
            }
            AuthState.UNAUTHENTICATED -> {
                // All three conditions must hold, so a fresh timestamp without a loaded identity
                // and patient still leaves the user unauthenticated.
                if (identityManager.isValidState && !isTokenTimedOut() && !isAuthDateExpired()) {
                    authState = AuthState.AUTHENTICATED
                }
            }
        }
        return authState
    }

    // Synchronized so that the read-check-write in refreshAuthState does not interleave with
    // setAuthState.
    @Synchronized
    override fun getAuthState() = refreshAuthState()

    @VisibleForTesting
    internal fun isAuthDateExpired(): Boolean {
        val lastAuth: Calendar? = UserPreferences(application).lastAuth
        // Last auth 10 minutes ago with a 15-minute timeout gives 600000 < 900000, so not expired.
        if (lastAuth != null) {
            return Calendar.getInstance().time.time - lastAuth.time.time >= getAuthTimeoutMillis() //expired
        }
        // No stored time counts as expired, which blocks promotion to AUTHENTICATED.
        return true
    }

    override fun isAuthenticated(): Boolean {
        return getAuthState() == AuthState.AUTHENTICATED
    }

    @VisibleForTesting
    internal fun isTokenTimedOut(): Boolean {
        return AuthHelper.isTokenDateExpired(application, authTimeoutMinutes)
    }

    override fun requiresReauthentication(): Boolean {
        return !isAuthenticated()
    }

    @Synchronized
    override fun setAuthState(value: AuthState) {
        authState = value
    }
}
