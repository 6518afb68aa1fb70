/*
 * Performs passkey sign-in: fetches challenge parameters for the entry, requests a credential
 * through the credential handler, and converts the returned response, mapping each failed step to
 * a distinct CredentialResult.
 */
package com.brivitra.patientengagement.authentication.passkey

import android.app.Activity
import androidx.credentials.PublicKeyCredential
import com.brivitra.patientengagement.authentication.passkey.PasskeyUtilities.CredentialResult
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import kotlinx.coroutines.CoroutineScope

/**
 * GetPasskeyAuth implemented with coroutines.
 * @param entry The phonebook entry to get the get challenge WebConnector for
 * @param username [Nullable] The username to provide when requesting Passkey allowCredentials
 * @param completionListener [Nullable] Told whether any allowCredentials were returned
 */
internal class GetPasskeyAuthCoroutine(
    private val activity: Activity,
    private val entry: IPEPhonebookEntry,
    private val username: String?,
    private val completionListener: ((Boolean) -> Unit)?
) : suspend (CoroutineScope) -> CredentialResult {
    override suspend fun invoke(scope: CoroutineScope): CredentialResult {
        // Non-external apps are refused before any network request or prompt.
        if (!PasskeyUtilities.isExternalApp()) {
            return CredentialResult.NotAllowedError
        }
        val credentialHandler = PasskeyCredentialHandler(activity)
        // A null from the params fetch is reported as NetworkError.
        val getParams = PasskeyUtilities.fetchGetParams(entry, username)
            ?: return CredentialResult.NetworkError
        // Only a non-blank username triggers this check: "jdoe" with a null or empty
        // allowCredentials list gives size 0, 0 < 1 holds, so the listener hears false and
        // NoPasskeysError is returned.
        if (!username.isNullOrBlank() && getParams.allowCredentials?.size ?: 0 < 1) {
            completionListener?.invoke(false)
            return CredentialResult.NoPasskeysError
        }
        // With a blank username an empty list still reports false here, but sign-in continues
        // without allowed credentials.
        completionListener?.invoke((getParams.allowCredentials?.size ?: 0) > 0)
        val getParamsJson = PasskeyUtilities.toGetParamsJson(getParams)
        // A null response from the credential request becomes PromptError.
        val response = PasskeyUtilities.requestGetCredential(credentialHandler, getParamsJson)
            ?: return CredentialResult.PromptError
        val responseCredential = response.credential
        // A credential that is not a PublicKeyCredential, or has no authentication JSON, yields
        // CredentialError.
        val responseJson = (responseCredential as? PublicKeyCredential)?.authenticationResponseJson
            ?: return CredentialResult.CredentialError
        val passKeyCredential = PasskeyUtilities.toPasskeyCredential(responseJson)
            ?: return CredentialResult.CredentialError
        // The session affinity cookie from the params response travels with the credential.
        return CredentialResult.Success(passKeyCredential, getParams.sessionAffinityCookieFromResponse)
    }
}
