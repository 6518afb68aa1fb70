/*
 * Queues analytic events in an in-memory list that mirrors a disk cache, and sends them to the
 * analytics API in batches. On construction, a background job reloads previously cached rows into
 * the list, and caching a new event waits for that job first. When the list reaches the limit,
 * every pending event goes out in one request. The rows are deleted from disk on success, or put
 * back in the list on failure. SDK registration events skip the cache and are sent at once, and
 * the registered version is remembered in shared preferences.
 */
package com.dorvofen.analytics.core.events.repository

import android.content.SharedPreferences
import android.util.Log
import com.dorvofen.analytics.core.common.repository.DeviceInfoRepository
import com.dorvofen.analytics.core.events.api.AnalyticsApi
import com.dorvofen.analytics.core.events.dao.AnalyticEventCacheDao
import com.dorvofen.analytics.core.events.dto.AnalyticEventDto
import com.dorvofen.analytics.core.events.dto.AnalyticEventListDto
import com.dorvofen.analytics.core.events.dto.factory.AnalyticEventDtoFactory
import com.dorvofen.analytics.core.events.model.AnalyticEvent
import com.dorvofen.analytics.core.location.LocationManager
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Singleton
class AnalyticEventsRepository @Inject constructor(
    deviceInfoRepository: DeviceInfoRepository,
    private val analyticsApi: AnalyticsApi,
    private val cacheDao: AnalyticEventCacheDao,
    private val preferences: SharedPreferences,
    locationManager: LocationManager,
    @Named("ApplicationId") private val applicationId: String,
    @Named("IoDispatcher") private val ioDispatcher: CoroutineDispatcher
) {
    /**
     * The reload job and its disk read run on the injected IO dispatcher.
     */
    private val scope = CoroutineScope(ioDispatcher)
    /**
     * Holds events already inserted on disk but not yet sent; every read or write happens inside
     * synchronized on this list, because the reload job and callers can reach it from different
     * threads.
     */
    private val pendingEvents = mutableListOf<AnalyticEventDto>()
    private val reloadJob: Job
    private val eventDtoFactory =
        AnalyticEventDtoFactory(applicationId, deviceInfoRepository, API_VERSION, locationManager)

    /**
     * Loads rows left over from earlier runs so they go out with the next flush.
     */
    init {
        reloadJob = scope.launch {
            val dbEvents = cacheDao.getAll()
            synchronized(pendingEvents) {
                pendingEvents.addAll(dbEvents)
            }
            Log.i(L_TAG, "Retrieved ${dbEvents.size} events from disk cache.")
        }
    }

    private suspend fun cacheDto(dto: AnalyticEventDto) {
        Log.d(L_TAG, "Caching analytic event. Name: ${dto.applicationEventData.eventName}. Action: ${dto.action}.")
        // Waiting for the reload keeps disk events ahead of new ones and stops a freshly inserted
        // row from being added twice, once by the reload's getAll and once here.
        reloadJob.join()

        // The row id returned by the insert is stored on the DTO before it joins the pending list.
        dto.id = cacheDao.insert(dto)
        // The size is read under the same lock as the add, so concurrent callers each see their
        // own count.
        val cacheSize = synchronized(pendingEvents) {
            pendingEvents.add(dto)
            pendingEvents.size
        }
        // For example, with 24 events pending, the next add gives 25, which meets the limit, so
        // all 25 are flushed in one request.
        if (cacheSize >= CACHED_EVENTS_LIMIT) {
            Log.i(L_TAG, "Max event cache size reached: $CACHED_EVENTS_LIMIT.")
            flushCachedEvents()
        } else {
            Log.i(L_TAG, "Cache size is now: $cacheSize.")
        }
    }

    /**
     * Sends one event directly without touching the cache; a non-successful response becomes an
     * exception for the caller.
     */
    suspend fun sendEvent(dto: AnalyticEventDto) {
        val eventListDto = AnalyticEventListDto(
            API_VERSION,
            listOf(dto)
        )
        val response = analyticsApi.sendEvents(eventListDto)
        if (!response.isSuccessful) {
            throw Exception("Could not send analytic event. Response code: ${response.code()}.")
        }
    }

    internal suspend fun cacheAnalyticEvent(event: AnalyticEvent, sessionId: String) {
        val dto = eventDtoFactory.createBaseEvent(event, sessionId)
        cacheDto(dto)
    }

    internal suspend fun flushCachedEvents() {
        val eventCache = mutableListOf<AnalyticEventDto>()
        try {
            synchronized(pendingEvents) {
                // Snapshotting and clearing under the lock lets new events queue while the request
                // is in flight.
                eventCache.addAll(pendingEvents)
                pendingEvents.clear()
            }
            if (eventCache.size > 0) {
                val eventListDto = AnalyticEventListDto(
                    aggregateEvents = eventCache,
                    schemaVersion = API_VERSION
                )
                Log.i(L_TAG, "Flushing ${eventCache.size} events from cache.")
                val response = analyticsApi.sendEvents(eventListDto)
                if (response.isSuccessful) {
                    // Disk rows are removed only after a successful response, so if the process
                    // dies first, they are reloaded on the next start.
                    cacheDao.delete(eventCache)
                } else {
                    // The events are put back by the catch below.
                    throw Exception("Could not send analytic events. Response code: ${response.code()}.")
                }
            } else {
                // An empty list sends no request.
                return
            }
        } catch (ex: Exception) {
            synchronized(pendingEvents) {
                // Failed events are appended after any events queued during the request, then the
                // exception propagates.
                pendingEvents.addAll(eventCache)
            }
            throw ex
        }
        try {
            Log.i(L_TAG, "Successfully flushed ${eventCache.size} events.")
        } catch (ex: Exception) {
            synchronized(pendingEvents) {
                pendingEvents.addAll(eventCache)
            }
            throw ex
        }
    }

    internal fun isSdkVersionRegistered(sdkName: String, sdkVersion: String): Boolean {
        if (!preferences.contains(sdkName)) {
            return false
        }
        val registeredVersion = preferences.getString(sdkName, "")
        // Comparison ignores case, so a stored "1.2.0-RC" matches "1.2.0-rc"; a missing key
        // already returned false above.
        return (registeredVersion ?: "").equals(sdkVersion, ignoreCase = true)
    }

    internal suspend fun sendSdkRegistrationEvent(
        event: AnalyticEvent,
        sessionId: String,
        sdkName: String,
        sdkVersion: String
    ) {

        val dto =
            eventDtoFactory.createSdkRegistrationEvent(event, sessionId, sdkName, sdkVersion)
        sendEvent(dto)

        // Storing only after sendEvent returns means a failed send throws first and leaves the SDK
        // unregistered for a later retry.
        preferences.edit().putString(sdkName, sdkVersion).apply()
    }

    companion object {
        private val L_TAG = AnalyticEventsRepository::class.java.simpleName
    }
}
