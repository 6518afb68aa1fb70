package com.brivitra.patientengagement.authentication.passkey

import android.app.Activity
import android.util.Log

import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException

/**
 * Handles the creation and retrieval of passkey credentials using the CredentialManager on an Activity.
 */
class PasskeyCredentialHandler(private val activity: Activity) {

    /**
     * Uses the application context so the manager does not hold the Activity, while each request
     * still passes the Activity to show its UI.
     */
    private val credentialManager = CredentialManager.create(activity.applicationContext)

    /**
     * Creates a passkey credential based on the provided JSON options.
     *
     * @param optionsJson The JSON string containing the credential creation options.
     * @return The response from the credential creation request.
     * @throws CreateCredentialException if the credential creation fails.
     */
    suspend fun createPasskey(optionsJson: String): CreatePublicKeyCredentialResponse {
        // The options JSON is passed through unchanged, so its structure is set by whoever builds
        // it.
        val createRequest = CreatePublicKeyCredentialRequest(optionsJson)
        return try {
            // The cast assumes a public-key request always yields a public-key response; any other
            // type throws ClassCastException, which the catch below does not handle.
            credentialManager.createCredential(
                request = createRequest,
                context = activity,
            ) as CreatePublicKeyCredentialResponse
        } catch (cce: CreateCredentialException) {
            // Logs the error type and message, then rethrows so callers can tell cancellation from
            // failure.
            Log.i("CredentialManagerHandler","Error creating credential: ErrMessage: ${cce.errorMessage}, ErrType: ${cce.type}")
            throw cce
        }
    }

    /**
     * Retrieves a passkey credential based on the provided JSON options.
     *
     * @param optionsJson The JSON string containing the credential retrieval options.
     * @return The response from the credential retrieval request.
     * @throws GetCredentialException if the credential retrieval fails.
     */
    suspend fun getPasskey(optionsJson: String): GetCredentialResponse {
        val publicKeyCredentialOption = GetPublicKeyCredentialOption(requestJson = optionsJson)
        // Only the public-key option is offered, so other credential types are not returned.
        val getRequest = GetCredentialRequest(listOf(publicKeyCredentialOption))
        return try {
            credentialManager.getCredential(
                request = getRequest,
                context = activity,
            )
        } catch (e: GetCredentialException) {
            // Logs and rethrows so the caller still sees the original exception.
            Log.i("CredentialManagerHandler","Error retrieving credential: ${e.message}")
            throw e
        }
    }
}
