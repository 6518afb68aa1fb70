package edu.alrizo.alrizo.ui.home

import androidx.annotation.StringRes
import com.alrizo.patient.R

/**
 * Subclasses share params for resources and analytics.
 */
abstract class HomeScreenHelper(val params: HelperParams) {
    /**
     * Short-hand to get a localized string
     */
    fun getTrackingString(@StringRes strRes: Int) = params.resourceProvider.getString(strRes)

    /**
     * Send an error analytics hit for API failures
     */
    internal fun sendAPIError(detail: String = "") {
        // An empty detail is sent as is, and the last argument is always null here.
        params.sendAnalytics(
                getTrackingString(R.string.event_error_server),
                getTrackingString(R.string.event_type_api_failure),
                detail,
                null
        )
    }
}
