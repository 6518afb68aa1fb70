package edu.alrizo.alrizo.data.repository

import edu.alrizo.alrizo.data.ApplicationService
import edu.alrizo.alrizo.data.model.Alert
import edu.alrizo.alrizo.data.model.Device
import edu.alrizo.alrizo.data.model.KeyValueStringString
import edu.alrizo.alrizo.data.request.UpdateDeviceRequest
import edu.alrizo.alrizo.data.response.BaseJsonResponse
import edu.alrizo.alrizo.data.response.FeatureFlagResponse
import edu.alrizo.alrizo.data.response.GetValueKeyValueListResponse
import edu.alrizo.alrizo.data.response.GetValueResponse
import edu.alrizo.alrizo.data.response.GetValueStringResponse
import edu.alrizo.alrizo.data.response.GetValueStringsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mayo.mobile.cyclone.Call

/**
 * The application's own settings at the application service: feature flags, the server-side
 * string values, alerts and the device registration. None of these needs a signed-in user.
 */
class ApplicationRepository(
    service: ApplicationService, applicationId: String, applicationVersion: String
) : BaseRepository<ApplicationService>(service, applicationId, applicationVersion) {

    /**
     * The feature flags for Android devices.
     */
    suspend fun featureFlags(): ResponseData<FeatureFlagResponse> = withContext(Dispatchers.IO) {
        responseData(service.flags(DEVICE_TYPE))
    }

    /**
     * A string value by its key; null when the service has none or fails.
     */
    suspend fun stringValue(key: String?): String? = withContext(Dispatchers.IO) {
        val response = getResponse(service.stringValue(applicationId, key))
        if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) response.body?.value else null
    }

    /**
     * The string values of the given keys (the service sends all of them); empty when it fails.
     */
    suspend fun stringValues(keys: List<String>): List<KeyValueStringString> = withContext(Dispatchers.IO) {
        val response = getResponse(service.stringValues(applicationId))
        if (response.code == 200) {
            response.body?.stringValues?.filter { it.key in keys } ?: emptyList()
        } else {
            emptyList()
        }
    }

    /**
     * A value by its key as text; tag narrows it (such as the patient's state).
     */
    suspend fun getValueString(key: GetValueResponse.Key, tag: String? = null): ResponseData<GetValueStringResponse> =
        withContext(Dispatchers.IO) {
            responseData(service.getValueString(applicationId, key.id, tag))
        }

    /**
     * A value by its key as a list of texts.
     */
    suspend fun getValueStrings(key: GetValueResponse.Key): ResponseData<GetValueStringsResponse> =
        withContext(Dispatchers.IO) {
            responseData(service.getValueStrings(applicationId, key.id))
        }

    /**
     * A value by its key as a list of id and name pairs.
     */
    suspend fun getValueIdNameList(key: GetValueResponse.Key): ResponseData<GetValueKeyValueListResponse> =
        withContext(Dispatchers.IO) {
            responseData(service.getValueIdNameList(applicationId, key.id))
        }

    /**
     * The alerts of the given type for this device; null when the service fails.
     */
    suspend fun alerts(deviceId: String?, type: Alert.Type): List<Alert>? = withContext(Dispatchers.IO) {
        val response = getResponse(service.alerts(applicationId, deviceId ?: "", type.id ?: ""))
        if (response.code == 200) response.body?.alerts else null
    }

    /**
     * Registers the device (or updates its record); the device as the service keeps it, or null
     * when it fails.
     */
    suspend fun updateDevice(device: Device): Device? = withContext(Dispatchers.IO) {
        val response = getResponse(service.updateDevice(UpdateDeviceRequest(applicationId, applicationVersion, device)))
        if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) response.body?.device else null
    }

    /**
     * Success with the body on HTTP 200 without an error message; else Failure with the service's
     * message and the response code.
     */
    private fun <R : BaseJsonResponse<*>> responseData(call: Call<R>): ResponseData<R> {
        val response = getResponse(call)
        val body = response.body
        return if (response.code == 200 && body != null && body.errorMessage.isNullOrEmpty()) {
            ResponseData.Success(body)
        } else {
            ResponseData.Failure(errorMessage = body?.errorMessage, errorCode = response.code)
        }
    }

    private companion object {
        const val DEVICE_TYPE = "Android"
    }
}
