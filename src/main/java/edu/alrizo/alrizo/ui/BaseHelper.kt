package edu.alrizo.alrizo.ui

import androidx.annotation.StringRes
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.utility.resources.ResourceProvider
import edu.alrizo.alrizo.utility.tracking.TrackingManager

/**
 * Helper class that can be used to retrieve [ResourceProvider] and [TrackingManager]
 * items.
 *
 * @property resourceProvider [ResourceProvider]
 * @property trackingManager [TrackingManager]
 */
abstract class BaseHelper(
    protected val resourceProvider: ResourceProvider,
    protected val trackingManager: TrackingManager
) {

    /**
     * Takes an [idRef] of type [Int] and converts it into a [String] that can be
     * used by [trackingManager]
     *
     * @param idRef [Int]
     * @return [String]
     */
    fun getTrackingString(@StringRes idRef: Int): String {
        // Resolves the resource through resourceProvider, so the tracked name follows the current
        // resources rather than a fixed literal.
        return resourceProvider.getString(idRef)
    }

    /**
     * Function for sending analytics required in most of our views
     *
     * @param screenRef: This string needs to be a string resource that will equal the screen name
     */
    fun sendAnalytics(
        @StringRes screenRef: Int,
        event: String,
        eventType: String,
        eventDetail: String
    ) {
        // The screen name is resolved from screenRef at send time, and the three event strings go
        // into a detail map built by getEventDetailMap.
        trackingManager.trackEvent(
            getTrackingString(screenRef),
            getEventDetailMap(event, eventType, eventDetail)
        )
    }
}
