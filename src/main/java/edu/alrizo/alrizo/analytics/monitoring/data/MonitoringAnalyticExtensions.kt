package edu.alrizo.alrizo.analytics.monitoring.data

import edu.alrizo.alrizo.analytics.data.CustomMetric

/**
 * The tracking details of the metric's analytic (event, event type and detail), or null for a
 * metric that has none in AnalyticsConfiguration.
 */
fun CustomMetric.getMonitoringAnalyticAsMap(): Map<String, String>? =
    AnalyticsConfiguration.metricAnalyticMap[this]?.let {
        mapOf(
            "event" to it.event,
            "event_type" to it.eventType,
            "event_detail" to it.eventDetail,
        )
    }
