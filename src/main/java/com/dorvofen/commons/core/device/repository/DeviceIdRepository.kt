/*
 * Resolves a device identifier on the injected dispatcher. It prefers the advertising ID and falls
 * back to the Firebase installation ID whenever the advertising lookup throws.
 */
package com.dorvofen.commons.core.device.repository

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.installations.FirebaseInstallations
import com.dorvofen.commons.core.device.model.DeviceIdInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

class DeviceIdRepository(
    private val context: Context,
    private val ioDispatcher: CoroutineDispatcher,
) {
    companion object {
        private const val logTag = "DeviceIdRepository"
    }

    suspend fun getDeviceIdInfo(): DeviceIdInfo {
        return withContext(ioDispatcher) {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                // The !! turns a null advertising ID into an exception, so the catch below also
                // handles the case where no ID is returned.
                DeviceIdInfo(id = adInfo.id!!, type = DeviceIdInfo.DeviceIdType.AndroidAdID)
            } catch (e: Exception) {
                Log.w(logTag, "Failed to get Advertising ID. Using Firebase Installation ID instead.")
                // await suspends until the Firebase task finishes and rethrows its failure, which
                // then leaves getDeviceIdInfo uncaught.
                val firebaseInstallationId = FirebaseInstallations.getInstance().id.await()
                DeviceIdInfo(id = firebaseInstallationId, type = DeviceIdInfo.DeviceIdType.FirebaseInstallationID)
            }
        }
    }
}
