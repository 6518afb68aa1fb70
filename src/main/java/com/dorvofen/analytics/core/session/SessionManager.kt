/*
 * Tracks one analytics session at a time through a random UUID id, a STARTED or PAUSED status and
 * a last-activity timestamp. startOrResumeSession picks between keeping the current id, resuming a
 * paused session or starting a fresh one, based on the status and whether more than
 * SESSION_TIMEOUT has passed. Each transition updates state right away and launches a coroutine on
 * the IO dispatcher that caches a SESSION_START, SESSION_RESUME or SESSION_PAUSE event. Repository
 * errors are logged and never reach the caller.
 */
package com.dorvofen.analytics.core.session

import android.util.Log
import com.dorvofen.analytics.core.events.model.AnalyticEvent
import com.dorvofen.analytics.core.events.repository.AnalyticEventsRepository
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// session expiry time in milliseconds
private const val SESSION_TIMEOUT = 120000L

@Singleton
class SessionManager @Inject constructor(
    private val analyticEventsRepository: AnalyticEventsRepository,
    @param:Named("IoDispatcher") private val ioDispatcher: CoroutineDispatcher
) {

    internal enum class SessionStatus {
        STARTED,
        PAUSED
    }

    private val scope = CoroutineScope(ioDispatcher)
    /**
     * Starts at -1, so before the first start isSessionExpired is true, because now minus -1
     * always exceeds the timeout.
     */
    private var lastActivityMillis: Long = -1

    internal var sessionStatus: SessionStatus? = null
    internal var currentSessionId: String? = null
        private set

    /**
     * For example, if a session pauses at time t, a call at t+100000 resumes the same id, while a
     * call at t+130000 finds it expired and gets a new id.
     */
    internal fun isSessionActive(): Boolean = sessionStatus != null && !isSessionExpired()

    internal fun isSessionExpired(): Boolean {
        // Expiry is measured from the session start or the last pause, whichever is later.
        return System.currentTimeMillis() - lastActivityMillis > SESSION_TIMEOUT
    }

    /**
     * A STARTED session also expires 120000 ms after it starts unless a pause refreshes
     * lastActivityMillis. resumeSession does not reset the timer.
     */
    internal fun startOrResumeSession(): String? {
        return if (isSessionActive()) {
            if (sessionStatus == SessionStatus.PAUSED) {
                resumeSession()
            } else {
                currentSessionId
            }
        } else {
            startSession()
        }
    }

    internal fun startSession(): String? {
        lastActivityMillis = System.currentTimeMillis()
        currentSessionId = UUID.randomUUID().toString()

        // The event is cached after this method has already returned the new id. Status and id do
        // not wait for the repository.
        scope.launch {
            try {
                analyticEventsRepository.cacheAnalyticEvent(
                    AnalyticEvent(
                        null,
                        "MAAS_CORE",
                        "SESSION_START",
                        null
                    ),
                    currentSessionId ?: ""
                )
            } catch (e: CancellationException) {
                // cancelled, nothing to report
            } catch (e: Exception) {
                Log.e(TAG, "Error while starting Analytics session.", e)
            }
        }

        sessionStatus = SessionStatus.STARTED
        return currentSessionId
    }

    internal fun resumeSession(): String? {
        scope.launch {
            try {
                analyticEventsRepository.cacheAnalyticEvent(
                    AnalyticEvent(
                        null,
                        "MAAS_CORE",
                        "SESSION_RESUME",
                        null
                    ),
                    currentSessionId ?: ""
                )
            } catch (e: CancellationException) {
                // cancelled, nothing to report
            } catch (e: Exception) {
                Log.e(TAG, "Error while resuming Analytics session.", e)
            }
        }

        sessionStatus = SessionStatus.STARTED
        return currentSessionId
    }

    internal fun pauseSession() {
        lastActivityMillis = System.currentTimeMillis()
        // The id is read before launching, so the pause event carries the id current at pause
        // time.
        val sessionId = currentSessionId ?: ""
        scope.launch {
            try {
                analyticEventsRepository.cacheAnalyticEvent(
                    AnalyticEvent(
                        null,
                        "MAAS_CORE",
                        "SESSION_PAUSE",
                        null
                    ),
                    sessionId
                )
                // This runs after caching in the same coroutine, so the flush includes the pause
                // event.
                analyticEventsRepository.flushCachedEvents()
            } catch (e: CancellationException) {
                // cancelled, nothing to report
            } catch (e: Exception) {
                Log.e(TAG, "Error while pausing Analytics session.", e)
            }
        }

        sessionStatus = SessionStatus.PAUSED
    }

    companion object {
        private val TAG: String = SessionManager::class.java.simpleName
    }
}
