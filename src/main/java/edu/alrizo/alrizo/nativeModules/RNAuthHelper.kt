/*
 * Bridges native sign-in state to React Native through a module named RNAuthHelper. Every query
 * reads the identity held by the foreground MainNavigationActivity, so answers change as
 * activities come and go. Methods report a session state string, hand out the access token and
 * patient id, open the login screen, and sign out on background coroutines. One method switches
 * the active patient to a proxy account chosen by id. Results return to JavaScript through
 * callbacks or promises.
 */
package edu.alrizo.alrizo.nativeModules

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.alrizo.patient.R
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.isAuthExpired
import edu.alrizo.alrizo.extension.isAuthenticated
import edu.alrizo.alrizo.model.EmptyListItem
import edu.alrizo.alrizo.task.SignOffAsyncTask
import edu.alrizo.alrizo.ui.login.LoginActivity
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.InternalStorage
import edu.alrizo.alrizo.utility.MedalliaHelper
import edu.alrizo.alrizo.utility.SecureStorage
import edu.alrizo.alrizo.utility.UserPreferences
import java.util.Calendar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RNAuthHelper(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = REACT_CLASS

    /**
     * Null whenever the foreground activity is not a MainNavigationActivity, which makes every derived
     * auth flag fall back.
     */
    private val currentIdentity get() = (reactContext.currentActivity as? MainNavigationActivity)?.currentIdentity

    /**
     * Matches the given id against the identity's accounts and returns the first match, or null
     * when nothing matches or there is no identity.
     */
    private fun getProxyAsPatient(mrn: String): Patient? {
        return currentIdentity?.accounts?.firstOrNull { it.id == mrn }
    }

    /**
     * With no identity, these fall back to not expired, not a patient and signed out.
     */
    private val isAuthExpired get() = currentIdentity?.isAuthExpired(reactContext.applicationContext) ?: false
    private val isPatientAccount get() = currentIdentity?.patientId?.isNotEmpty() ?: false
    private val isSignedOut get() = currentIdentity?.accounts?.isEmpty() ?: true

    private fun updateMedalliaParameters(application: Application) {
        MedalliaHelper.setCustomParameter(
            MedalliaHelper.CustomParameter.AUTHENTICATED.key,
            currentIdentity.isAuthenticated(application)
        )
    }

    @ReactMethod
    fun checkContext(callback: Callback) {
        callback.invoke(reactContext.currentActivity.toString())
    }

    @ReactMethod
    fun getAuthenticationState(callback: Callback) {
        val unauthenticated = currentIdentity == null
        val signedOut = isSignedOut
        val authExpired = isAuthExpired
        val patientAccount = isPatientAccount
        // Branch order decides ties. A null identity is caught first, so the signed-out fallback
        // never applies there. An identity with no accounts reports "loggedOut" even when expired.
        // One with accounts, not expired and an empty patientId reports "consumer".
        val state = when {
            unauthenticated -> "unauthenticated"
            signedOut -> "loggedOut"
            authExpired -> "sessionExpired"

            // Active patient session: refresh the last-auth timestamp
            patientAccount -> {
                // Writing the preference here means merely asking for the state counts as fresh
                // authentication.
                UserPreferences(reactContext.applicationContext).also {
                    it.prefLastAuth = Calendar.getInstance()
                }
                "patient"
            }
            else -> "consumer"
        }

        callback.invoke(state)
    }

    @ReactMethod
    fun getUserCredentials(callback: Callback) {
        // Both values are null when there is no identity.
        val map: WritableMap = WritableNativeMap()
        map.putString("accessToken", currentIdentity?.accessToken)
        map.putString("patientId", currentIdentity?.patientId)

        callback.invoke(map)
    }

    @ReactMethod
    fun launchSignIn() {
        val intent = Intent(reactContext.applicationContext, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

        // A user saved earlier is passed to the login screen so it can offer that account.
        val previousUser = InternalStorage().getExistingUser(reactContext.applicationContext)
        if (previousUser != null) {
            intent.putExtra("EXISTING_USER", previousUser as Parcelable)
        }

        // The result goes to the current activity under RequestCode.SIGN_IN. When there is no
        // current activity, nothing starts.
        reactContext.currentActivity?.startActivityForResult(intent, RequestCode.SIGN_IN)
    }

    @ReactMethod
    fun logoutUser(promise: Promise) {
        // Runs off the caller's thread. Tokens are removed before the vendor logout, and the
        // analytics flag is updated afterwards, so it reflects the signed-out state.
        GlobalScope.launch {
            SecureStorage.deleteSavedTokens(reactContext.applicationContext as Application)

            EpicLibrary.logout(reactContext.currentActivity ?: reactContext.applicationContext as Context)

            updateMedalliaParameters(reactContext.applicationContext as Application)

            promise.resolve(true)
        }
    }

    @ReactMethod
    fun passAuthToken(authToken: String, promise: Promise) {
        try {
            // The token is echoed straight back as the promise value.
            promise.resolve(authToken)
        } catch (e: Throwable) {
            promise.reject("Create Event Error", e)
        }
    }

    @ReactMethod
    fun resetSettingsAndLogoutUser(promise: Promise) {
        GlobalScope.launch {
            // The sign-off task finishes before the promise resolves.
            val intent = async {
                SignOffAsyncTask(
                    reactContext.applicationContext as Application,
                    currentIdentity?.sessionId,
                    currentIdentity?.isPatientUser(),
                    true
                ).run()
            }.await() as Intent?

            try {
                promise.resolve(true)
            } catch (e: Throwable) {
                promise.reject("Create Event Error", e)
            }
        }
    }

    @ReactMethod
    fun setProxy(mrn: String, callback: Callback) {
        // When no account matches the id, the callback is never invoked.
        getProxyAsPatient(mrn)?.let { value ->
            (reactContext.currentActivity as? MainNavigationActivity)?.currentPatient = value
            callback.invoke(true)
        }
    }

    companion object {
        private const val REACT_CLASS = "RNAuthHelper"

        private val sessionExpiredItem = EmptyListItem(
            R.drawable.alrizo_universal_general_icon_locked,
            R.string.fragment_patient_home_session_ended_title,
            R.string.fragment_patient_home_session_ended_message,
            null,
            R.string.sign_in
        )
    }
}
