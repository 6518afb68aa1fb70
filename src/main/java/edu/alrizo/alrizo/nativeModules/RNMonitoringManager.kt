/*
 * Bridges monitoring calls from JavaScript to MonitoringManager, with one React method per
 * operation, and each method passes its arguments straight through. Only logError does work of its
 * own: it reads a JS object, builds an Error from its domain and code, and logs it at WARNING
 * severity.
 */
package edu.alrizo.alrizo.nativeModules

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import edu.alrizo.alrizo.utility.monitoring.MonitoringManager
import edu.alrizo.alrizo.utility.monitoring.MonitoringSeverityLevel

class RNMonitoringManager(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * JS finds this module by the name returned here, so renaming REACT_CLASS breaks every caller
     * on the JS side.
     */
    override fun getName() = REACT_CLASS

    @ReactMethod
    fun beginTimedEvent(timerName: String) {
        MonitoringManager.beginTimedEvent(timerName)
    }

    @ReactMethod
    fun disableScreenshots() {
        MonitoringManager.disableScreenshots()
    }

    @ReactMethod
    fun enableScreenshots() {
        MonitoringManager.enableScreenshots()
    }

    @ReactMethod
    fun endTimedEvent(timerName: String) {
        MonitoringManager.endTimedEvent(timerName)
    }

    @ReactMethod
    fun forceAppCrash() {
        MonitoringManager.forceAppCrash()
    }

    @ReactMethod
    fun logBreadcrumb(breadcrumbKey: String) {
        MonitoringManager.logBreadcrumb(breadcrumbKey)
    }

    @ReactMethod
    fun logError(info: ReadableMap) {
        // The bridge hands a JS object over as a ReadableMap, its numbers as doubles. An error is
        // logged only when "domain" is a String and "code" is a number; any other shape is dropped
        // without notice.
        val dictionary = info.toHashMap()
        val domain = dictionary["domain"]
        when(domain) {
            is String -> {
                dictionary["code"]?.apply {
                    when(this) {
                        is Number -> {
                            // The code is cut down to an Int, so a JS code of 404.7 with domain
                            // "net" is logged as "Domain: net Code: 404".
                            val error = Error("Domain: $domain Code: ${this.toInt()}")
                            MonitoringManager.logError(error, MonitoringSeverityLevel.WARNING)
                        }
                    }
                }
            }
        }
    }

    @ReactMethod
    fun takeScreenshot() {
        MonitoringManager.takeScreenshot()
    }

    companion object {
        private const val REACT_CLASS = "RNMonitoringManager"
    }
}
