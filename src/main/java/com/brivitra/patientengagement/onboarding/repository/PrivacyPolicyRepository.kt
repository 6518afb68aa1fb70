/*
 * Tracks when the user last consented to the privacy policy and when the policy was last updated,
 * and builds the link to the policy page. The stored times are ZonedDateTime properties whose
 * reads and writes go through persistent storage. The update time comes from an internal-build
 * override, then an in-memory cache, then a server fetch, all under one mutex. getPrivacyPolicyUri
 * needs applicationApi to be set and adds the consent time to the link.
 */
package com.brivitra.patientengagement.onboarding.repository

import android.net.Uri
import androidx.core.net.toUri
import com.brivitra.patientengagement.core.component.javaSerializableStorage
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.persistentStorage
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton
import com.brivitra.patientengagement.core.okhttp.executeAsync
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Request

internal object PrivacyPolicyRepository {

    /**
     * Kept only in memory. A failed fetch leaves this null, so the next call tries the server
     * again.
     */
    private var cachedLastPrivacyPolicyUpdateInstant: ZonedDateTime? = null

    private val lastPrivacyPolicyConsentInstantStorage =
        javaSerializableStorage("LAST_PRIVACY_POLICY_CONSENT_DATE", ZonedDateTime::class.java, persistentStorage)

    private val lastPrivacyPolicyUpdateInstantOverrideStorage =
        javaSerializableStorage("LAST_PRIVACY_POLICY_UPDATE_DATE_OVERRIDE", ZonedDateTime::class.java, persistentStorage)

    /**
     * Makes concurrent first callers wait for a single fetch instead of each calling the server.
     */
    private val fetchMutex = Mutex()

    private val lastRecordedPrivacyPolicyUpdateInstantEpicSubmittedStorage =
        javaSerializableStorage("LAST_RECORDED_PRIVACY_POLICY_UPDATE_DATE_EPIC_SUBMITTED", ZonedDateTime::class.java, persistentStorage)

    /**
     * Each read and write goes to persistent storage under the key above, so the value survives
     * restarts.
     */
    internal var lastPrivacyPolicyConsentInstant: ZonedDateTime? by lastPrivacyPolicyConsentInstantStorage

    internal var lastPrivacyPolicyUpdateInstantOverride: ZonedDateTime? by lastPrivacyPolicyUpdateInstantOverrideStorage

    /**
     * Read again from refApi on every access, and null whenever refApi is null.
     */
    val lastPrivacyPolicyUpdateInstantEpicSubmitted: ZonedDateTime?
        get() = refApi?.lastPrivacyPolicyUpdateInstantEpicSubmitted

    var lastRecordedPrivacyPolicyUpdateInstantEpicSubmitted: ZonedDateTime? by lastRecordedPrivacyPolicyUpdateInstantEpicSubmittedStorage

    // Internal builds may use the stored override; otherwise the server value is fetched once and cached.
    suspend fun getLastPrivacyPolicyUpdateInstant(): ZonedDateTime? {
        // The override wins only when isInternalBuild is true, and a missing applicationApi counts
        // as not internal. Otherwise a cached value skips the network.
        return fetchMutex.withLock {
            lastPrivacyPolicyUpdateInstantOverride
                ?.takeIf {
                    applicationApi?.isInternalBuild ?: false
                }
                ?: cachedLastPrivacyPolicyUpdateInstant
                ?: fetchLastPrivacyPolicyUpdateInstantFromServer()
                    .also {
                        cachedLastPrivacyPolicyUpdateInstant = it
                    }
        }
    }

    private suspend fun fetchLastPrivacyPolicyUpdateInstantFromServer() : ZonedDateTime? {
        val request = Request.Builder()
            .url("https://www.vendor.example/cached-api/privacypolicies/age/")
            .header("Accept", "application/json")
            .build()

        val client = OkHttpClientSingleton.getClient()
        // Runs the blocking read and decode on the IO dispatcher, and turns the decoded string
        // into a UTC ZonedDateTime.
        return withContext(Dispatchers.IO) {
            // A call failure becomes null instead of an exception.
            client.newCall(request).runCatching {
                executeAsync()
            }.getOrNull()?.use {
                if (it.isSuccessful) {
                    it.body?.let { body ->
                        runCatching {
                            // A body that does not decode into the response class gives null.
                            Json.decodeFromString<LastPrivacyPolicyUpdateInstantResponse>(body.string())
                        }.getOrNull()
                    }
                } else {
                    null
                }
            }
        }?.let { ZonedDateTime.ofInstant(Instant.parse(it.lastUpdatedMobilePolicyPatient), ZoneOffset.UTC) }
    }

    /**
     * Shape of the server reply. Its one field is a timestamp string read by Instant.parse.
     */
    @Serializable
    data class LastPrivacyPolicyUpdateInstantResponse(
        val lastUpdatedMobilePolicyPatient: String
    )

    fun getPrivacyPolicyUri() : Uri {
        /**
         * Throws instead of falling back when the component or its URL is missing.
         */
        val api = applicationApi ?: throw IllegalStateException("Application Component API is not initialized")
        val uri = api.privacyPolicyURL?.toUri() ?: throw IllegalStateException("Privacy Policy URL is not available")
        /**
         * With no recorded consent, the bare URL is returned. Otherwise lastViewed carries the
         * consent time as a UTC instant string.
         */
        return lastPrivacyPolicyConsentInstant?.let { lastViewed ->
            uri.buildUpon().appendQueryParameter("lastViewed", lastViewed.toInstant().toString()).build()
        } ?: uri
    }
}
