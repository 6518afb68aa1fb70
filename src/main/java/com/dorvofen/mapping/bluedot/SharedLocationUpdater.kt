package com.dorvofen.mapping.bluedot

import android.util.Log
import com.dorvofen.commons.core.Environment
import com.dorvofen.commons.core.device.repository.DeviceIdRepository
import com.dorvofen.mapping.model.InternalSharedLocationArray
import com.dorvofen.mapping.model.SharedLocation
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.Locale

/**
 * Talks to the location sharing service: posts this device's position and reads the positions
 * shared by others on a floor. Network calls run on the IO dispatcher, parsing on the computation
 * dispatcher; requests carry the JWT through the given interceptor.
 */
class SharedLocationUpdater(
    interceptor: Interceptor,
    private val deviceIdRepository: DeviceIdRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val computationDispatcher: CoroutineDispatcher,
    environment: Environment
) {
    private val baseUrl = buildBaseUrl(environment)
    private val client = OkHttpClient.Builder().addInterceptor(interceptor).build()
    private val moshi = Moshi.Builder().build()
    private val scope = CoroutineScope(SupervisorJob() + ioDispatcher)

    private fun buildBaseUrl(environment: Environment): String {
        val environmentSubdomain = when (environment) {
            Environment.Dev -> "-dev"
            Environment.Stage -> "-stage"
            else -> ""
        }
        return String.format(Locale.US, baseUrlFormat, environmentSubdomain)
    }

    /**
     * Posts this device's position; a failure is only logged, the next update tries again.
     */
    fun updateMyLocation(buildingId: Long, floorId: Long, deviceName: String?, deviceType: String?,
                         latitude: Double, longitude: Double) {
        scope.launch {
            try {
                val deviceId = deviceIdRepository.getDeviceIdInfo().id
                val location = SharedLocation(deviceName, deviceType, deviceId, latitude, longitude, buildingId, floorId)
                val json = withContext(computationDispatcher) {
                    moshi.adapter(SharedLocation::class.java).toJson(location)
                }
                val request = Request.Builder()
                    .url(baseUrl)
                    .post(json.toRequestBody("application/json".toMediaType()))
                    .build()
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        Log.w(TAG, "Sharing my location failed: ${response.code}")
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Sharing my location failed", e)
            }
        }
    }

    /**
     * Reads the positions shared on the floor and hands them to the callback, or calls onFailure.
     */
    fun updateMyFriends(buildingId: Long, floorId: String, callback: SharedLocationCallback) {
        scope.launch {
            try {
                val url = baseUrl.toHttpUrl().newBuilder()
                    .addQueryParameter("buildingId", buildingId.toString())
                    .addQueryParameter("floorId", floorId)
                    .build()
                val body = client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                    if (!response.isSuccessful) throw Exception("HTTP ${response.code}")
                    response.body?.string().orEmpty()
                }
                val sharedLocations = withContext(computationDispatcher) {
                    moshi.adapter(InternalSharedLocationArray::class.java).fromJson(body)
                        ?.data.orEmpty().map { SharedLocation(it) }
                }
                callback.onSuccess(sharedLocations)
            } catch (e: Exception) {
                Log.w(TAG, "Retrieving shared locations failed", e)
                callback.onFailure()
            }
        }
    }

    companion object {
        private const val TAG = "SharedLocationUpdater"

        /** The shared-locations API's address (a setting: a run points it at its own server); %s is the environment's suffix. */
        @JvmStatic
        var baseUrlFormat = "https://laas-api%s.vendor.example/v1.0/shared-locations"
    }
}
