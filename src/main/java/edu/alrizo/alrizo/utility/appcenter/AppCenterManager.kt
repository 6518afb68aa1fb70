/*
 * Gives analytics, crash and device-id reporting a fixed set of calls, but every method body is
 * empty, so callers can invoke them freely and nothing is sent or stored.
 */
package edu.alrizo.alrizo.utility.appcenter

import android.app.Application
import androidx.compose.runtime.internal.StabilityInferred
import java.util.HashMap

// This class is a stub for now
@StabilityInferred(parameters = 0)
object AppCenterManager {
    const val defaultPriority: Int = 2

    fun enableAnalytics(shouldEnable: Boolean) {}
    fun startAppCenter(application: Application) {}
    fun updateDeviceId(deviceId: String) {}
    /**
     * properties defaults to null, so a caller may pass only the event name.
     */
    fun trackEvent(name: String, properties: HashMap<String, String>? = null) {}
    fun trackCriticalEvent(name: String, properties: HashMap<String, String>? = null) {}
    fun forceCrashTheApp() {}
    fun trackHandledError(error: Throwable) {}
}
