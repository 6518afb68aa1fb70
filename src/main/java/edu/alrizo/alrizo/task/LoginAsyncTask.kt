/*
 * Logs a user in for a given identity key and returns the identity response. run works on the IO
 * dispatcher: it fetches the identity details, reports an analytics metric for a user who is not
 * validated, then routes by user type. Patient users must also pass LoginEpicAsyncTask before
 * handleLoginResponse saves the login state, while other users with a response are saved at once.
 */
package edu.alrizo.alrizo.task

import android.content.Context

import edu.alrizo.alrizo.analytics.AnalyticsManager
import edu.alrizo.alrizo.analytics.data.CustomMetric
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.response.IdentityResponse
import edu.alrizo.alrizo.utility.SecureStorage

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the identity details for the given identity key, logs patient users into the Epic
 * library and stores the resulting login state.
 */
class LoginAsyncTask : AsyncTask<IdentityResponse> {
    val context: Context?
    val identityKey: String?

    constructor(c: Context?, identityKey: String?) : super(c) {
        this.context = c
        this.identityKey = identityKey
    }

     /**
      * The device update and the saving of the user are launched in GlobalScope and never awaited,
      * so the preference and token writes below do not wait for them to finish.
      */
     fun handleLoginResponse(response: IdentityResponse) {
        updateDevice(response.identity?.username)
        saveExistingUser(response.identity)
        userPreferences?.hasAgreedToPrivacyPolicyAndTermsOfService = true
        userPreferences?.prefLastAuth = Calendar.getInstance()
        context?.let { SecureStorage.saveTokens(it, response.identity!!) }
        userPreferences?.prefLastLoggedOnUserId = response.identity?.userId
    }

    fun saveExistingUser(identity: Identity?) {
        GlobalScope.launch {
            SaveExistingUserAsyncTask(this@LoginAsyncTask.context, identity).run()
        }
    }

     fun updateDevice(username: String?) {
        GlobalScope.launch {
            UpdateDeviceAsyncTask(this@LoginAsyncTask.context, username).run()
        }
    }

    override suspend fun run(): IdentityResponse? {
        return withContext(Dispatchers.IO) {
            var response: IdentityResponse? = null
            // A null identity key returns null without making any request.
            val key = identityKey ?: return@withContext response
            val deferredResponse = async {
                response = IdentityDetailAsyncTask(context, key).run()
            }
            deferredResponse.await()
            // Check that if user is inactive, report an analytics.
            if (response?.identity?.isValidated == false) {
                AnalyticsManager.reportMetric(CustomMetric.IDENTITY_API_FAIL_NOT_VALID_USER)
            }
            if (response?.identity?.isPatientUser() == true) {
                val internalId = response?.identity?.userId
                val identityToken = response?.identity?.accessToken
                // If any of these values is null, the patient login is skipped and the response is
                // returned without saving any login state.
                if (context != null && internalId != null && identityToken != null) {
                    val deferredResultEpic = async {
                        try {
                            LoginEpicAsyncTask(context, internalId, identityToken).run()
                        } catch (e: Exception) {
                            // A failed library login becomes false, and errorId holds the
                            // exception message or the fallback text.
                            response?.errorId = if (!e.message.isNullOrEmpty()) e.message else "FailedLogInToEpicLibrary"
                            false
                        }
                    }
                    val loggedIn = deferredResultEpic.await()
                    // When false, nothing is saved and the caller gets the response, with errorId
                    // set if the login threw.
                    if (loggedIn) {
                        response?.let {
                            AnalyticsManager.reportAndTrackMetric(CustomMetric.PATIENT_LOGIN_COMPLETED_SUCCESSFULLY)
                            handleLoginResponse(it)
                        }
                    }
                }
            }
            else if (response != null) {
                response?.let { handleLoginResponse(it) }
            }
            response
        }
    }

}
