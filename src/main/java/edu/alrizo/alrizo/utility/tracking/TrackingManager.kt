/*
 * Declares the app's metric reporting, monitoring user id, and event and view tracking calls.
 */
package edu.alrizo.alrizo.utility.tracking

import edu.alrizo.alrizo.analytics.data.CustomMetric

interface TrackingManager {

    /**
     * Implementations inherit these defaults; Kotlin overrides cannot redeclare them.
     */
    fun reportAndTrackMetric(metric: CustomMetric, value: Long = 1, screenName: String = "(background activity)")

    fun reportMetric(metric: CustomMetric, value: Long)

    fun setMonitoringId(id: Any)

    fun trackEvent(screenName: String, trackingDetails: Map<String, String>)

    fun trackView(viewName: String)
}
