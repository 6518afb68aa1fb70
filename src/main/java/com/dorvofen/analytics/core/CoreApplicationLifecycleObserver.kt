/*
 * Turns process lifecycle events into session calls: the session pauses when the app goes to the
 * background and starts or resumes when it returns.
 */
package com.dorvofen.analytics.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dorvofen.analytics.core.session.SessionManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CoreApplicationLifecycleObserver @Inject
constructor(private val sessionManager: SessionManager) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        sessionManager.pauseSession()
    }

    // ON_START always comes after AnalyticsCore's startSession, because the observer is registered
    // only after that call.
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        sessionManager.startOrResumeSession()
    }
}
