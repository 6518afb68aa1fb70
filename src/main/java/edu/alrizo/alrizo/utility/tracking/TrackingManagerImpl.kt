/*
 * Sends app analytics to two places: numeric metrics and the user id go to MonitoringManager,
 * while events and screen views go to TealiumHelper wrapped in a TrackingData built per call from
 * the current identity. reportAndTrackMetric joins both paths for one metric. One instance is
 * shared as a singleton.
 */
package edu.alrizo.alrizo.utility.tracking

import android.app.Application
import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.internal.StabilityInferred
import edu.alrizo.alrizo.analytics.data.CustomMetric
import edu.alrizo.alrizo.analytics.monitoring.MonitoringManager
import edu.alrizo.alrizo.analytics.monitoring.data.getMonitoringAnalyticAsMap
import edu.alrizo.alrizo.extension.isAuthenticated
import edu.alrizo.alrizo.ui.model.TrackingData
import edu.alrizo.alrizo.utility.TealiumHelper
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
@StabilityInferred(parameters = 0)
class TrackingManagerImpl @Inject constructor(
    private val application: Application,
    private val identityManager: IdentityManager,
) : TrackingManager {

    /**
     * Identity, patient and authentication state are read at each call, so every event carries the
     * state at that moment.
     */
    @VisibleForTesting
    fun getTrackingData(screenName: String, detailData: Map<String, Any> = mapOf()): TrackingData {
        return TrackingData(
            screenName,
            TrackingManagerImpl::class.java.name,
            application,
            identityManager.identity,
            identityManager.patient,
            identityManager.identity.isAuthenticated(application),
            detailData,
        )
    }

    override fun reportAndTrackMetric(metric: CustomMetric, value: Long, screenName: String) {
        reportMetric(metric, value)
        // The metric is always reported; the event is sent only when the metric yields a map, and
        // trackEvent then still drops it if screenName is empty.
        metric.getMonitoringAnalyticAsMap()?.let { trackingDetails ->
            trackEvent(screenName, trackingDetails)
        }
    }

    override fun reportMetric(metric: CustomMetric, value: Long) {
        MonitoringManager.reportMetricWithName(metric, value)
    }

    override fun setMonitoringId(id: Any) {
        // Non-String ids are ignored silently.
        if (id is String) {
            MonitoringManager.setUserId(id)
        }
    }

    override fun trackEvent(screenName: String, trackingDetails: Map<String, String>) {
        // Empty names send nothing.
        if (screenName.isNotEmpty()) {
            TealiumHelper.trackEvent(getTrackingData(screenName, trackingDetails))
        }
    }

    override fun trackView(viewName: String) {
        if (viewName.isNotEmpty()) {
            TealiumHelper.trackView(getTrackingData(viewName, HashMap()))
        }
    }
}
