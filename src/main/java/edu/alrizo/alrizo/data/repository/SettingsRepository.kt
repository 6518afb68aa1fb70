/*
 * Reads and writes user preferences through SettingsService, running every call on Dispatchers.IO
 * and mapping each result to ResponseData. The two read methods share one pattern: a 200 response
 * whose body has no errorMessage becomes Success carrying the PreferenceUserResponse, and anything
 * else becomes Failure carrying the server's message if there is one. The update method checks
 * only the status code. Application id and version come from the base repository and are copied
 * into each outgoing request body.
 */
package edu.alrizo.alrizo.data.repository

import edu.alrizo.alrizo.data.SettingsService
import edu.alrizo.alrizo.data.request.DeviceLanguageRequest
import edu.alrizo.alrizo.data.request.UpdatePreferenceRequest
import edu.alrizo.alrizo.data.response.PreferenceUserResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The service, application id and application version are passed to BaseRepository, and the
 * methods below read them back from it.
 */
class SettingsRepository(
    service: SettingsService, applicationId: String, applicationVersion: String
) : BaseRepository<SettingsService>(service, applicationId, applicationVersion) {

    suspend fun getPreferenceDeviceLanguage(
        id: String,
    ): ResponseData<Any> =
        withContext(Dispatchers.IO) {
            val response = getResponse(service.getPreferenceDeviceLanguage(id))

            // Example: a 200 with a null body passes the errorMessage check, because
            // null?.errorMessage is null, and then yields a Failure with no message.
            if (response.code == 200) {
                val result = response.body as PreferenceUserResponse?
                if (result?.errorMessage.isNullOrEmpty()) {
                    return@withContext (response.body as PreferenceUserResponse?)?.let {
                        ResponseData.Success(it)
                    } ?: ResponseData.Failure()
                }
            }

            // Reached on any non-200 code or a non-empty errorMessage; the server's message is
            // passed through when a body exists, otherwise errorMessage is null.
            return@withContext ResponseData.Failure(
                errorMessage = (response.body as PreferenceUserResponse?)?.errorMessage
            )
        }

    /**
     * Nullable arguments are forwarded unchanged into the request; unauthedPrefDateTime and
     * unauthedPrefValue default to null when the caller omits them.
     */
    suspend fun getPreferenceUserId(
        id: String?,
        deviceId: String?,
        sessionId: String?,
        userId: String?,
        deviceLanguage: String?,
        unauthedPrefDateTime: String? = null,
        unauthedPrefValue: Boolean? = null
    ): ResponseData<Any> =
        withContext(Dispatchers.IO) {
            // The request combines the base repository's application id and version with the
            // caller's device, session, user and language values, so every call sends the same id
            // and version.
            val deviceLanguageRequest = DeviceLanguageRequest(
                applicationId = this@SettingsRepository.applicationId,
                applicationVersion = this@SettingsRepository.applicationVersion,
                deviceId = deviceId,
                sessionId = sessionId,
                userId = userId,
                deviceLanguage = deviceLanguage,
                unauthedPrefDateTime = unauthedPrefDateTime,
                unauthedPrefValue = unauthedPrefValue
            )

            val response = getResponse(
                service.getPreferenceUserId(
                    id, deviceLanguageRequest
                )
            )

            // This uses the same mapping as getPreferenceDeviceLanguage: Success comes only from a
            // 200 whose body is non-null and whose errorMessage is null or empty.
            if (response.code == 200) {
                val result = response.body as PreferenceUserResponse?
                if (result?.errorMessage.isNullOrEmpty()) {
                    return@withContext (response.body as PreferenceUserResponse?)?.let {
                        ResponseData.Success(it)
                    } ?: ResponseData.Failure()
                }
            }

            return@withContext ResponseData.Failure(
                errorMessage = (response.body as PreferenceUserResponse?)?.errorMessage
            )
        }

    suspend fun updatePreference(
        uuid: String?,
        deviceId: String?,
        sessionId: String?,
        userId: String?,
        prefValue: Boolean?
    ): ResponseData<Any> =
        withContext(Dispatchers.IO) {
            // Unlike the reads, the update sends no device language, and its response body is
            // never inspected.
            val updatePreferenceRequest = UpdatePreferenceRequest(
                applicationId = applicationId,
                applicationVersion = applicationVersion,
                deviceId = deviceId,
                sessionId = sessionId,
                userId = userId,
                prefValue = prefValue
            )

            val response = getResponse(
                service.updatePreference(
                    uuid,
                    updatePreferenceRequest
                )
            )

            if (response.code == 200) {
                // Success carries Unit, so callers learn only that the status was 200.
                return@withContext ResponseData.Success(
                    Unit
                )
            }

            // Every non-200 response yields a Failure with no errorMessage.
            return@withContext ResponseData.Failure()
        }
}
