package com.dorvofen.analytics.core.events

import android.util.Log
import com.dorvofen.analytics.core.events.model.AnalyticEvent
import com.dorvofen.analytics.core.events.repository.AnalyticEventsRepository
import com.dorvofen.analytics.core.session.SessionManager
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Singleton
class AnalyticEventsManager @Inject constructor(
    private val eventsRepository: AnalyticEventsRepository,
    private val sessionManager: SessionManager,
    @param:Named("IoDispatcher") private val ioDispatcher: CoroutineDispatcher
) {
    companion object {
        private val logTag = AnalyticEventsManager::class.simpleName
    }

    /**
     * Every send and flush is launched on this scope, so callers never block on the repository and
     * see no failures except in the log.
     */
    private val coroutineScope = CoroutineScope(ioDispatcher)
    private var globalParameters = HashMap<String, Any>()

    /**
     *  A helper function called to merge any global parameters into the parameters map for the specific event being logged.
     *  If the event is given a parameter that conflicts with a global parameter, then the global parameter will
     *  override what is defined on the event level.
     */
    private fun mergeGlobalParameters(parameters: Map<String, Any>?): HashMap<String, Any>? {
        // Early exit conditions:
        if (parameters == null && globalParameters.isEmpty()) return null

        // We have parameters for the event, and/or we have global parameters:
        val mergedParameters = HashMap<String, Any>()
        if (parameters != null) {
            mergedParameters.putAll(parameters)
        }

        if (globalParameters.isNotEmpty()) {
            Log.v(logTag, "Adding ${globalParameters.entries.size} global params to event")
            // Global values are put last so they overwrite event parameters with the same key; for
            // {"a":1} merged with global {"a":2}, the result holds "a" → 2.
            mergedParameters.putAll(globalParameters)
        }

        return mergedParameters
    }

    internal fun flushCachedEvents() {
        Log.i(logTag, "Flushing events from cache")
        // Flushing is asynchronous, so events sent just before this call may or may not be part of
        // the flush.
        coroutineScope.launch {
            try {
                eventsRepository.flushCachedEvents()
            } catch (e: CancellationException) {
                // Cancellation is swallowed without logging.
            } catch (e: Exception) {
                Log.e(logTag, "Failed to flush analytic events cache.", e)
            }
        }
    }

    /**
     * The entry point for adding events to the Analytics system.
     *
     * @param name User defined name of custom event.
     * @param eventType Type of the event.
     * @param action Action of the event.
     * @param parameters Optional map of extra event data.
     */
    internal fun sendEvent(name: String?, eventType: String, action: String, parameters: Map<String, Any>? = null) {
        coroutineScope.launch {
            try {
                // The merge runs inside the coroutine, so it reads whatever global parameters are
                // set when it runs, not when sendEvent was called.
                val event = AnalyticEvent(
                    name = name,
                    type = eventType,
                    action = action,
                    parameters = mergeGlobalParameters(parameters)
                )
                // A missing session id is stored as an empty string, so events logged before a
                // session starts are still cached rather than dropped.
                val sessionId = sessionManager.currentSessionId ?: ""
                eventsRepository.cacheAnalyticEvent(event, sessionId)
            } catch (e: CancellationException) {
                // Cancellation is swallowed without logging.
            } catch (e: Exception) {
                Log.e(logTag, "Failed to send analytic event.", e)
            }
        }
    }

    /**
     * Creates and caches an internal event, adding session extras data for the current session.
     */
    internal fun sendInternalSdkEvent(data: Map<String, Any>) {
        coroutineScope.launch {
            try {
                // Internal events carry their data as session extras instead of parameters, and
                // global parameters are not merged into them.
                val event = AnalyticEvent(
                    name = null,
                    type = EVENT_TYPE_CORE,
                    action = ACTION_INTERNAL_SDK_EVENT,
                    parameters = null,
                    extras = data
                )
                val sessionId = sessionManager.currentSessionId ?: ""
                eventsRepository.cacheAnalyticEvent(event, sessionId)
            } catch (e: CancellationException) {
                // Cancellation is swallowed without logging.
            } catch (e: Exception) {
                Log.e(logTag, "Failed to send internal SDK event.", e)
            }
        }
    }

    /**
     * Creates and sends an SDK registration event for the current session, unless this SDK version is already registered.
     */
    internal fun sendSdkRegistrationEvent(sdkName: String, sdkVersion: String) {
        // The registration check runs on the caller's thread before launching, so an
        // already-registered version starts no coroutine at all.
        if (!eventsRepository.isSdkVersionRegistered(sdkName, sdkVersion)) {
            coroutineScope.launch {
                try {
                    val event = AnalyticEvent(
                        name = null,
                        type = EVENT_TYPE_CORE,
                        action = ACTION_SDK_REGISTRATION
                    )
                    val sessionId = sessionManager.currentSessionId ?: ""
                    eventsRepository.sendSdkRegistrationEvent(event, sessionId, sdkName, sdkVersion)
                } catch (e: CancellationException) {
                    // Cancellation is swallowed without logging.
                } catch (e: Exception) {
                    Log.e(logTag, "Failed to send SDK registration event.", e)
                }
            }
        }
    }

    /**
     *  Replaces the global parameters hash map.
     *  @param parameters Additional set of application-level parameters
     */
    internal fun setGlobalParameters(parameters: Map<String, Any>?) {
        // The map is copied, so later changes to the caller's map do not leak into events; passing
        // null clears all global parameters.
        globalParameters = if (parameters != null) {
            HashMap(parameters)
        } else { // Reset global parameters to an empty map.
            HashMap()
        }
    }
}
