/*
 * Stores when the user last accepted the license agreement, builds the agreement page address from
 * it, and reports when the agreement was last updated. getLastEulaUpdateInstant runs under
 * fetchMutex: on internal builds with a stored override it returns that override; otherwise it
 * fetches over HTTP once and keeps a non-null result in memory.
 */
package com.brivitra.patientengagement.onboarding.repository

import android.net.Uri
import com.brivitra.patientengagement.core.component.javaSerializableStorage
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.persistentStorage
import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton
import com.brivitra.patientengagement.core.okhttp.executeAsync
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.Request

internal object EulaRepository {

    /**
     * Persisted under its key; null until a consent time is written.
     */
    internal var lastEulaConsentInstant: ZonedDateTime? by javaSerializableStorage(
        "LAST_EULA_CONSENT_DATE",
        ZonedDateTime::class.java,
        persistentStorage
    )

    fun buildEulaUri(): Uri {
        val lastEulaConsentInstant = lastEulaConsentInstant
        if (lastEulaConsentInstant == null) {
            return Uri.parse("https://www.vendor.example/eula-mobile/")
        }
        // toInstant drops the zone offset, so the query value is the UTC instant in ISO-8601 form
        // ending in Z.
        return Uri.parse("https://www.vendor.example/eula-mobile/?lastViewed=${lastEulaConsentInstant.toInstant()}")
    }

    internal var lastEulaUpdateInstantOverride: ZonedDateTime? by javaSerializableStorage(
        "LAST_EULA_UPDATE_DATE_OVERRIDE",
        ZonedDateTime::class.java,
        persistentStorage
    )

    /**
     * The fetch runs while the lock is held, so concurrent callers wait and then reuse the cached
     * value instead of sending parallel requests.
     */
    suspend fun getLastEulaUpdateInstant(): ZonedDateTime? = fetchMutex.withLock {
        val last = lastEulaUpdateInstantOverride
        // The stored override only applies to internal builds; otherwise the fetched value is cached.
        if (applicationApi?.isInternalBuild != true || last == null) {
            // A failed fetch leaves the cache null, so the next call tries the network again.
            if (cachedLastEulaUpdate == null) {
                cachedLastEulaUpdate = fetchLastEulaUpdateInstant()
            }
            cachedLastEulaUpdate
        } else {
            last
        }
    }


    @Serializable
    data class LastEulaUpdateInstantResponse(val lastUpdated: String)

    private suspend fun fetchLastEulaUpdateInstant(): ZonedDateTime? {
        val request = Request.Builder()
            .url("https://www.vendor.example/cached-api/eula-mobile/age/")
            .header("Accept", "application/json")
            .build()

        val client = OkHttpClientSingleton.getClient() ?: return null
        val result = withContext(Dispatchers.IO) {
            val call = client.newCall(request)
            // Network errors become null, and use closes the response on every path.
            runCatching { call.executeAsync() }.getOrNull()?.use {
                // A non-2xx status skips parsing and yields null.
                if (!it.isSuccessful) return@withContext null
                it.body?.let { body ->
                    runCatching {
                        Json.decodeFromString<LastEulaUpdateInstantResponse>(body.string())
                    }.getOrNull()

                }
            }
        }
        /**
         * The parsed instant is placed in the UTC zone, so the returned value always has offset
         * zero.
         */
        return result?.let { ZonedDateTime.ofInstant(Instant.parse(it.lastUpdated), ZoneOffset.UTC) }

    }

    private var cachedLastEulaUpdate: ZonedDateTime? = null

    private val fetchMutex = Mutex()
}
