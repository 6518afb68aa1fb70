/*
 * Sends usage metrics for universal login buttons to a server endpoint, each at most once per
 * tracker. Each tracker method turns its enum's metricId into a decimal string and passes it, with
 * the caller's base URL, to a private helper. The helper drops blank input and otherwise builds a
 * JSON web service that carries the metric, a device ID header and the user agent, then runs it.
 * The tracker keeps one boolean per button and never clears them, so a fresh tracker instance is
 * the only way to log a metric again.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.webservice.EmptyResponse
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor

internal object UniversalLoginReportingServiceAPI {

    /**
     * Metric IDs sent to the server for the different buttons in the Compose UI.
     */
    enum class UniversalLoginMetric(val metricId: Int) {
        USE_USERNAME_INSTEAD_CLICKED(0x8002),       // 32770
        CENTRAL_BACK_BUTTON_CLICKED(0x8003),        // 32771
        LOCAL_BACK_BUTTON_CLICKED(0x8004),          // 32772
        USE_EPIC_ID_INSTEAD_CLICKED(0x8006)         // 32774
    }

    /**
     * When either argument is blank, no request is built and the caller gets no signal. Otherwise
     * run() starts the request and its result is ignored.
     */
    private fun logUniversalLoginReportingMetric(url: String, universalLoginMetric: String) {
        if (url.isNotBlank() && universalLoginMetric.isNotBlank()) {
            logUniversalLoginReportingService(url, universalLoginMetric).run()
        }
    }

    /**
     * Builds the web service that logs a universal login metric.
     */
    @JvmStatic
    fun logUniversalLoginReportingService(
        url: String,
        universalLoginMetric: String
    ): WebService<EmptyResponse> = WebService<EmptyResponse>(true).apply {
        // The pieces are joined with no separators added, so the namespace suffix and the method
        // name go straight onto whatever base URL the caller passes.
        setUrl(
            url + MyChartNamespace.Namespace_2025.nameSpaceSuffix +
                    "/LogUniversalLoginMetric"
        )
        // Callers pass Int.toString(), so the value is sent in decimal form, not as a hex string.
        addParameter("UniversalLoginMetric", universalLoginMetric)
        // The safe call yields null when no application API is available, and that null is then
        // handed to addHeader as the header value.
        val deviceUuId = getApplicationApi()?.deviceUId
        addHeader("X-Epic-DeviceID", deviceUuId)
        setUserAgent(UserAgentProvider.getInstance().userAgentString)
        // JSON processors on both sides. The response is parsed into EmptyResponse, so no response
        // content reaches the caller.
        setRequestProcessor(JsonRequestProcessor())
        setResponseProcessor(WebProcessorProvider.getResponseProcessor(
            ResponseFormat.JSON,
            EmptyResponse::class.java
        ))
    }

    /**
     * Logs each button metric at most once per tracker instance.
     */
    class UniversalLoginAuditTracker {
        /**
         * One flag per button, each starting false. Nothing resets them.
         */
        private var centralBackButtonAudited = false
        private var localBackButtonAudited = false
        private var useEpicIDInsteadButtonAudited = false
        private var useUsernameInsteadButtonAudited = false

        fun logCentralBackButtonClick(url: String) {
            if (!centralBackButtonAudited) {
                logUniversalLoginReportingMetric(
                    url,
                    UniversalLoginMetric.CENTRAL_BACK_BUTTON_CLICKED.metricId.toString()
                )
                // The flag is set even when the helper skipped a blank URL. A first click with a
                // blank URL therefore blocks logging on later clicks with a valid URL.
                centralBackButtonAudited = true
            }
        }

        fun logLocalBackButtonClick(url: String) {
            if (!localBackButtonAudited) {
                logUniversalLoginReportingMetric(
                    url,
                    UniversalLoginMetric.LOCAL_BACK_BUTTON_CLICKED.metricId.toString()
                )
                localBackButtonAudited = true
            }
        }

        fun logUseEpicIDInsteadButtonClick(url: String) {
            if (!useEpicIDInsteadButtonAudited) {
                logUniversalLoginReportingMetric(
                    url,
                    UniversalLoginMetric.USE_EPIC_ID_INSTEAD_CLICKED.metricId.toString()
                )
                useEpicIDInsteadButtonAudited = true
            }
        }

        fun logUsernameInsteadButtonClick(url: String) {
            if (!useUsernameInsteadButtonAudited) {
                logUniversalLoginReportingMetric(
                    url,
                    UniversalLoginMetric.USE_USERNAME_INSTEAD_CLICKED.metricId.toString()
                )
                useUsernameInsteadButtonAudited = true
            }
        }
    }
}
