package edu.alrizo.alrizo.analytics

import edu.alrizo.alrizo.analytics.data.CustomMetric
import edu.alrizo.alrizo.analytics.monitoring.data.AnalyticsConfiguration
import edu.alrizo.alrizo.utility.tracking.TrackingManager

/**
 * Reports custom metrics from places that get no injection (sign-in helpers, tasks) through the
 * TrackingManager the login and main navigation view models hand it; until then nothing is sent.
 */
object AnalyticsManager {
    private var trackingManager: TrackingManager? = null

    fun initialize(trackingManager: TrackingManager) {
        this.trackingManager = trackingManager
    }

    fun reportMetric(metric: CustomMetric, value: Long = AnalyticsConfiguration.DEFAULT_MONITORING_VALUE) {
        trackingManager?.reportMetric(metric, value)
    }

    fun reportAndTrackMetric(
        metric: CustomMetric,
        value: Long = AnalyticsConfiguration.DEFAULT_MONITORING_VALUE,
        screenName: String = AnalyticsConfiguration.DEFAULT_MONITORING_SCREEN_NAME,
    ) {
        trackingManager?.reportAndTrackMetric(metric, value, screenName)
    }
}
