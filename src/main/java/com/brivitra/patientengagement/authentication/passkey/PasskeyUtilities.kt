/*
 * Registers passkeys and prepares passkey sign-in by converting between the server's WebAuthn
 * parameters and the platform credential prompt. Registration in createPasskey first checks
 * shouldOfferPasskey and fetches creation parameters on the IO dispatcher. It rebuilds those
 * parameters as creation-options JSON with the toCreateParamsJson builders, passes that string to
 * PasskeyCredentialHandler, then decodes the registration response with toCreatePasskeyRequest and
 * posts it back. Sign-in uses fetchGetParams and toGetParamsJson for the outgoing options and
 * toPasskeyCredential for the returned assertion, while GetPasskeyAuthCoroutine runs the overall
 * flow. Values sent to the platform go through base64ToBase64Url, and values coming back go
 * through base64UrlToBase64; the object keeps no state, reading applicationApi afresh on each
 * call.
 */
package com.brivitra.patientengagement.authentication.passkey

import android.app.Activity
import android.net.Uri
import android.util.Log

import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException

import com.brivitra.patientengagement.authentication.AuthWebServiceFactory
import com.brivitra.patientengagement.authentication.login.models.AuthenticatorAssertion
import com.brivitra.patientengagement.authentication.login.models.PasskeyCredential
import com.brivitra.patientengagement.authentication.models.AuthenticatorExcludedCredential
import com.brivitra.patientengagement.authentication.models.CreatePasskeyRequest
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyCreateParamsResponse
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsRequest
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsResponse
import com.brivitra.patientengagement.authentication.models.PasskeyCredentialDescriptor
import com.brivitra.patientengagement.authentication.models.PublicKeyCredParams
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.StringUtilsKt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal object PasskeyUtilities {
    /**
     * Returns true if passkey auth should be offered to the user based on security point and org feature flags
     */
    @JvmStatic
    fun shouldOfferPasskey(): Boolean {
        // A missing applicationApi counts as self-submitted, so when there is no application API
        // the last condition fails and passkeys are not offered.
        val isSelfSubmittedApp = applicationApi?.isSelfSubmittedApp ?: true
        val userContext = applicationApi?.currentUserContext
        val organization = userContext?.organization

        if(organization == null) return false

        if(userContext == null) return false

        val passkeyFeatureEnabled = organization.isFeatureAvailable(
            SupportedFeature.PASSKEY_LOGIN)
        // Elvis binds tighter than &&, so this reads passkeyFeatureEnabled && (hasSecurityPoint ?:
        // false). A null user gives false, and the security point is consulted only when the
        // passkey flag is on.
        val hasPasswordChange = passkeyFeatureEnabled && userContext.user?.hasSecurityPoint(
            "PASSWORDCHANGE") ?: false
        val hasCentralWpServer = organization.isFeatureAvailable(
            SupportedFeature.MYCHART_CENTRAL)

        // All three conditions must hold: for example, the passkey flag on with PASSWORDCHANGE
        // present but the second feature flag off returns false.
        return hasPasswordChange && hasCentralWpServer && !isSelfSubmittedApp
    }

    /**
     * Begins the process of creating passkey flow.
     *
     * @param activity The activity on which to display credential modal
     * @param userContext The active user context
     * @returns The result of the passkey creation
     */
    @JvmStatic
    suspend fun createPasskey(
        activity: Activity, userContext: UserContext
    ): IAuthenticationComponentAPI.PasskeyCreationResult = coroutineScope {
        // The gate is checked again here, so FAILURE is returned before any network call or prompt
        // when passkeys are not offered.
        if (!shouldOfferPasskey()) {
            return@coroutineScope IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE
        }

        val passkeyCredentialHandler = PasskeyCredentialHandler(activity)
        // A null parameters response ends the flow with FAILURE before the credential prompt is
        // shown.
        val createParamsResponse = fetchCreateParams(userContext)
            ?: return@coroutineScope IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE

        val authExpired = createParamsResponse.authExpired
        // Expired authentication maps to its own AUTH_EXPIRATION result, distinct from FAILURE,
        // and is detected before the prompt appears.
        if (authExpired) return@coroutineScope IAuthenticationComponentAPI.PasskeyCreationResult.AUTH_EXPIRATION

        val createParamsJson = toCreateParamsJson(createParamsResponse)
        val createPublicKeyCredentialResponse = createCredential(passkeyCredentialHandler, createParamsJson)
        // A cancelled or failed prompt comes back from createCredential as null and becomes
        // FAILURE; only the registration JSON string continues.
        val createCredentialResponseJson = createPublicKeyCredentialResponse?.registrationResponseJson ?: return@coroutineScope IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE

        val createCredentialRequest = toCreatePasskeyRequest(createCredentialResponseJson)
        // The PasskeyCreationResult from submitCreatePasskey is the final result, returned
        // unchanged.
        return@coroutineScope submitCreatePasskey(userContext, createCredentialRequest)
    }

    /**
     * Fetches createPasskeyParams from AuthWebService
     */
    internal suspend fun fetchCreateParams(userContext: UserContext): GeneratePasskeyCreateParamsResponse? {
        val authWebService = AuthWebServiceFactory.getInstance().generatePasskeyCreateParams(userContext)

        // The CreatePasskeyParamsCoroutine instance is the block of withContext, so the web call
        // runs on the IO dispatcher and its value, possibly null, is returned once execution
        // resumes in the caller's context.
        return withContext(Dispatchers.IO, CreatePasskeyParamsCoroutine(authWebService))
    }

    /**
     * Submits createPasskey request from AuthWebService
     */
    internal suspend fun submitCreatePasskey(userContext: UserContext, createCredentialRequest: CreatePasskeyRequest)
    : IAuthenticationComponentAPI.PasskeyCreationResult {
        val authWebService = AuthWebServiceFactory.getInstance().createPasskey(userContext, createCredentialRequest)

        // The block's PasskeyCreationResult is passed through as is; no mapping or retry happens
        // here.
        val successful = withContext(Dispatchers.IO, CreatePasskeyCoroutine(authWebService))

        return successful
    }

    /**
     * Wraps the platform prompt so that any thrown error becomes a logged null.
     * CreateCredentialException is caught first so its type can be logged, and every other
     * Throwable reaches the second handler.
     */
    internal suspend fun createCredential(passkeyCredentialHandler: PasskeyCredentialHandler, createParamsJson: String): CreatePublicKeyCredentialResponse? {
        try {
            return passkeyCredentialHandler.createPasskey(createParamsJson)
        } catch (e: CreateCredentialException) {
            Log.d("PasskeyUtilities", "Error: ${e.errorMessage} w type: ${e.type} w obj: $e")
        } catch (e: Throwable) {
            Log.d("PasskeyUtilities", "Error: ${e.message}")
        }

        return null
    }

    /**
     * Mirrors createCredential for sign-in: a GetCredentialException logs its type, any other
     * Throwable logs its message, and both cases return null.
     */
    internal suspend fun requestGetCredential(
        passkeyCredentialHandler: PasskeyCredentialHandler, getParamsJson: String
    ): GetCredentialResponse? {
        try {
            return passkeyCredentialHandler.getPasskey(getParamsJson)
        } catch (e: GetCredentialException) {
            Log.d("PasskeyUtilities", "Error: ${e.errorMessage} w type: ${e.type} w obj: $e")
        } catch (e: Throwable) {
            Log.d("PasskeyUtilities", "Error: ${e.message}")
        }

        return null
    }

    /**
     * True only when applicationApi exists and reports the app as not self-submitted; a null
     * applicationApi gives false, matching the default in shouldOfferPasskey.
     */
    internal fun isExternalApp() = !(applicationApi?.isSelfSubmittedApp ?: true)

    /**
     * Turns the platform's assertion JSON into the server model and returns null when a required
     * field is missing or blank. Malformed JSON is not caught here, so the exception from
     * decodeFromString reaches the caller.
     */
    internal fun toPasskeyCredential(publicKeyCredentialJsonString: String): PasskeyCredential? {
        val json = Json {
            configureLenientJsonForCredential(this)
        }
        val publicKeyCredential = json.decodeFromString<PasskeyCredentialResponseJson>(publicKeyCredentialJsonString)

        // rawId is converted before the check, so the blank test applies to the converted value
        // rather than the raw one.
        val rawId = StringUtilsKt.base64UrlToBase64(publicKeyCredential.rawId)

        // userHandle is not among the required fields; it is converted and passed along even when
        // null.
        if (publicKeyCredential.type.isNullOrBlank() ||
            publicKeyCredential.id.isNullOrBlank() ||
            rawId.isNullOrBlank() ||
            publicKeyCredential.response?.clientDataJSON.isNullOrBlank() ||
            publicKeyCredential.response?.authenticatorData.isNullOrBlank() ||
            publicKeyCredential.response?.signature.isNullOrBlank()) {
            return null
        }

        return PasskeyCredential(
            type = publicKeyCredential.type,
            id = publicKeyCredential.id,
            rawId = rawId,
            authenticatorAssertion = AuthenticatorAssertion(
                clientDataJson = StringUtilsKt.base64UrlToBase64(publicKeyCredential.response?.clientDataJSON),
                authenticatorData = StringUtilsKt.base64UrlToBase64(publicKeyCredential.response?.authenticatorData),
                signature = StringUtilsKt.base64UrlToBase64(publicKeyCredential.response?.signature),
                userHandle = StringUtilsKt.base64UrlToBase64(publicKeyCredential.response?.userHandle)
            )
        )
    }

    /**
     * Builds the registration payload for the server. id and type are decoded but not sent, and
     * createdOnDevice is null when applicationApi is absent. Missing keys stay null, but malformed
     * JSON throws from decodeFromString.
     */
    internal fun toCreatePasskeyRequest(publicKeyCredentialJsonString: String): CreatePasskeyRequest {
        val json = Json {
            configureLenientJsonForCreate(this)
        }
        val publicKeyCredential = json.decodeFromString<CreatePublicKeyCredentialResponseJson>(publicKeyCredentialJsonString)

        return CreatePasskeyRequest(
            rawId = StringUtilsKt.base64UrlToBase64(publicKeyCredential.rawId),
            attestationData = StringUtilsKt.base64UrlToBase64(publicKeyCredential.response?.attestationObject),
            clientDataJSON = StringUtilsKt.base64UrlToBase64(publicKeyCredential.response?.clientDataJSON),
            createdOnDevice = applicationApi?.deviceName
        )
    }

    /**
     * Every property is nullable with a default, so kotlinx.serialization treats each key as
     * optional and decodes a missing key to null instead of throwing.
     */
    @Serializable
    data class CreatePublicKeyCredentialResponseJson (
        val id: String? = null,
        val type: String? = null,
        val rawId: String? = null,
        val response: CreatePublicKeyCredentialResponseJsonInner? = null
    )

    @Serializable
    data class CreatePublicKeyCredentialResponseJsonInner (
        val clientDataJSON: String? = null,
        val attestationObject: String? = null,
    )

    /**
     * The sign-in counterpart of the creation model, with the same all-optional rule; blank checks
     * happen later in toPasskeyCredential.
     */
    @Serializable
    data class PasskeyCredentialResponseJson (
        val id: String? = null,
        val type: String? = null,
        val rawId: String? = null,
        val response: PasskeyCredentialResponseJsonInner? = null
    )

    @Serializable
    data class PasskeyCredentialResponseJsonInner(
        val clientDataJSON: String? = null,
        val authenticatorData: String? = null,
        val signature: String? = null,
        val userHandle: String? = null,
    )

    /**
     * ignoreUnknownKeys lets decoding skip any key that has no matching property instead of
     * failing on it.
     */
    private fun configureLenientJsonForCreate(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }

    private fun configureLenientJsonForCredential(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }

    /**
     * The outcome of a sign-in attempt: six error objects with no payload, and Success, which
     * carries the converted credential and a session affinity cookie that may be null. Because the
     * class is sealed, a when over it is exhaustive only if all seven cases are handled.
     */
    sealed class CredentialResult {
        data object PromptError : CredentialResult()
        data object CredentialError : CredentialResult()
        data object NetworkError : CredentialResult()
        data object NoPasskeysError : CredentialResult()
        data object NotAllowedError : CredentialResult()
        data object UnknownError : CredentialResult()
        // Success case carries payload
        data class Success(
            val passkeyCredential: PasskeyCredential,
            val sessionAffinityCookie: String?
        ) : CredentialResult()
    }

    /**
     * The whole get flow runs in GetPasskeyAuthCoroutine and its outcome is returned; onFinished
     * is told whether the server listed any passkeys for the user.
     */
    suspend fun runPasskeyGetFlow(entry: IPEPhonebookEntry, activity: Activity, onFinished: ((Boolean) -> Unit)?, userName: String) =
        coroutineScope(GetPasskeyAuthCoroutine(activity, entry, userName, onFinished))

    /**
     * A null phonebook entry returns null before any request is built.
     */
    internal suspend fun fetchGetParams(ipePhonebookEntry: IPEPhonebookEntry?, userName: String?): GeneratePasskeyGetParamsResponse? {
        if(ipePhonebookEntry == null) return null

        val authWebService = AuthWebServiceFactory.getInstance().generatePasskeyGetParams(null,GeneratePasskeyGetParamsRequest(
            applicationApi?.getApplicationId(), applicationApi?.getDeviceUId(), userName, ipePhonebookEntry.websiteName))
        val uriBuilder = Uri.Builder()

        // Suffix appended to the phonebook URL to reach the versioned endpoint
        val endpointVersion = "_2025"
        // encodedPath takes the whole phonebook URL as the path, so the built string is that URL
        // plus the suffix. A URL ending in app becomes app_2025, while one ending in app/ becomes
        // app/_2025.
        uriBuilder.encodedPath("${ipePhonebookEntry.url}$endpointVersion")
        // appendEncodedPath adds a slash only when the path does not already end in one, giving
        // app_2025/Passkey/GeneratePasskeyGetParams in the first example.
        uriBuilder.appendEncodedPath("Passkey/GeneratePasskeyGetParams")
        authWebService.setUrl(uriBuilder.build().toString())

        return withContext(Dispatchers.IO, GetParamsCoroutine(authWebService))
    }

    /**
     * These helpers leave the key out entirely when the value is null instead of writing a JSON
     * null; for example, putIntOrNull("timeout", null) adds no timeout key to the object.
     */
    private fun JsonObjectBuilder.putBooleanOrNull(key: kotlin.String, value: kotlin.Boolean?) =
        value?.let { put(key, value) }
    private fun JsonObjectBuilder.putIntOrNull(key: kotlin.String, value: kotlin.Int?) =
        value?.let { put(key, value) }
    private fun JsonObjectBuilder.putStringOrNull(key: kotlin.String, value: kotlin.String?) =
        value?.let { put(key, value) }

    private fun addAllowCredential(
        allowCredential: PasskeyCredentialDescriptor,
        allowCredentialJson: JsonObjectBuilder
    ) {
        // Stored ids go through base64ToBase64Url on the way to the platform; if that conversion
        // yields null, the id key is omitted.
        allowCredentialJson.putStringOrNull("id", StringUtilsKt.base64ToBase64Url(allowCredential.id))
        allowCredentialJson.putStringOrNull("type", allowCredential.type)
    }

    private fun addAllowCredentials(
        response: GeneratePasskeyGetParamsResponse,
        allowCredentialsJson: JsonArrayBuilder
    ) {
        // A null list adds no entries, but the caller still writes allowCredentials as an empty
        // array.
        response.allowCredentials?.forEach { allowCredential ->
            allowCredentialsJson.addJsonObject {
                addAllowCredential(allowCredential, this)
            }
        }
    }

    private fun addExcludedCredential(
        excludeCredential: AuthenticatorExcludedCredential,
        excludeCredentialJson: JsonObjectBuilder
    ) {
        excludeCredentialJson.putStringOrNull("id", StringUtilsKt.base64ToBase64Url(excludeCredential.id))
        excludeCredentialJson.putStringOrNull("type", excludeCredential.type)
    }

    private fun addExcludeCredentials(
        response: GeneratePasskeyCreateParamsResponse,
        excludeCredentialsJson: JsonArrayBuilder
    ) {
        // A null list adds no entries, but toCreateParamsJson still writes excludeCredentials as
        // an empty array.
        response.excludeCredentials?.forEach { excludeCredential ->
            excludeCredentialsJson.addJsonObject {
                addExcludedCredential(excludeCredential, this)
            }
        }
    }

    private fun addAuthenticatorSelection(
        response: GeneratePasskeyCreateParamsResponse,
        authenticatorSelectionJson: JsonObjectBuilder
    ) {
        // Each of the four fields is written only when it is present, so a null
        // authenticatorSelectionParams yields an empty authenticatorSelection object.
        authenticatorSelectionJson.putStringOrNull(
            "authenticatorAttachment",
            response.authenticatorSelectionParams?.authenticatorAttachment
        )
        authenticatorSelectionJson.putBooleanOrNull(
            "requireResidentKey",
            response.authenticatorSelectionParams?.requireResidentKey
        )
        authenticatorSelectionJson.putStringOrNull(
            "residentKey",
            response.authenticatorSelectionParams?.residentKey
        )
        authenticatorSelectionJson.putStringOrNull(
            "userVerification",
            response.authenticatorSelectionParams?.userVerification
        )
    }

    private fun addPubKeyCredParam(
        pubKeyCredParam: PublicKeyCredParams,
        pubKeyCredParamJson: JsonObjectBuilder
    ) {
        pubKeyCredParamJson.putStringOrNull("type", pubKeyCredParam.type)
        // alg is written with putIntOrNull, so it is emitted as a JSON number rather than a
        // string.
        pubKeyCredParamJson.putIntOrNull("alg", pubKeyCredParam.alg)
    }

    private fun addPubKeyCredParams(
        response: GeneratePasskeyCreateParamsResponse,
        pubKeyCredParamsJson: JsonArrayBuilder
    ) {
        // Each server entry becomes one object, and a null list leaves pubKeyCredParams as an
        // empty array.
        response.publicKeyCredParams?.forEach { pubKeyCredParam ->
            pubKeyCredParamsJson.addJsonObject {
                addPubKeyCredParam(pubKeyCredParam, this)
            }
        }
    }

    private fun addRelyingParty(
        response: GeneratePasskeyCreateParamsResponse,
        relyingPartyJson: JsonObjectBuilder
    ) {
        relyingPartyJson.putStringOrNull("id", response.relyingParty?.id)
        relyingPartyJson.putStringOrNull("name", response.relyingParty?.name)
    }

    private fun addUserParams(response: GeneratePasskeyCreateParamsResponse, userParamsJson: JsonObjectBuilder) {
        // The user id goes through base64ToBase64Url, as the challenge does; name and displayName
        // are copied unchanged.
        userParamsJson.putStringOrNull("id", StringUtilsKt.base64ToBase64Url(response.user?.id))
        userParamsJson.putStringOrNull("name", response.user?.name)
        userParamsJson.putStringOrNull("displayName", response.user?.displayName)
    }

    /**
     * Key names follow the WebAuthn creation-options JSON. The three arrays and the three nested
     * objects are always present, possibly empty, while attestation, challenge and timeout appear
     * only when they are non-null.
     */
    internal fun toCreateParamsJson(createParamsResponse: GeneratePasskeyCreateParamsResponse): String {
        return buildJsonObject {
            putStringOrNull("attestation", createParamsResponse.attestation)
            putJsonObject("authenticatorSelection") {
                addAuthenticatorSelection(createParamsResponse, this)
            }
            putStringOrNull("challenge", StringUtilsKt.base64ToBase64Url(createParamsResponse.challenge))
            putJsonArray("excludeCredentials") {
                addExcludeCredentials(createParamsResponse, this)
            }
            putJsonArray("pubKeyCredParams") {
                addPubKeyCredParams(createParamsResponse, this)
            }
            putJsonObject("rp") {
                addRelyingParty(createParamsResponse, this)
            }
            putIntOrNull("timeout", createParamsResponse.timeout)
            putJsonObject("user") {
                addUserParams(createParamsResponse, this)
            }
        }.toString()
    }

    /**
     * In the sign-in options, allowCredentials is always written as an array, possibly empty, and
     * every scalar key is dropped when its value is null. The challenge goes through
     * base64ToBase64Url, as the creation challenge does.
     */
    internal fun toGetParamsJson(getParamsResponse: GeneratePasskeyGetParamsResponse): String {
        return buildJsonObject {
            putStringOrNull("attestation", getParamsResponse.attestation)
            putStringOrNull("challenge", StringUtilsKt.base64ToBase64Url(getParamsResponse.challenge))
            putStringOrNull("rpId", getParamsResponse.rpId)
            putIntOrNull("timeout", getParamsResponse.timeout)
            putStringOrNull("userVerification", getParamsResponse.userVerification)
            putJsonArray("allowCredentials") {
                addAllowCredentials(getParamsResponse, this)
            }
        }.toString()
    }
}
