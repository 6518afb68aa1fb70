/*
 * Holds the shared strings and defaults for monitoring events, and the table that turns a
 * CustomMetric into its MonitoringAnalytic. The table is built once, when the class is
 * initialized, from Kotlin pairs passed to MapsKt.mapOf. getMetricAnalyticMap returns that same
 * static map through the single INSTANCE.
 */
package edu.alrizo.alrizo.analytics.monitoring.data;

import edu.alrizo.alrizo.analytics.data.CustomMetric;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class AnalyticsConfiguration {

    /**
     * The only instance; the private constructor stops others from being made, and callers reach
     * the map through this instance.
     */
    public static final AnalyticsConfiguration INSTANCE = new AnalyticsConfiguration();

    private AnalyticsConfiguration(){ }

    /**
     * These strings are compile-time constants, so MonitoringAnalytic's uses of them are inlined
     * and do not need this class to be initialized first.
     */
    public static final String EVENT_AUTHENTICATION = "authentication";
    public static final String EVENT_TYPE_CIAM_AUTHENTICATION = "ciam authentication";
    public static final String EVENT_TYPE_IDENTITY_API = "identity api";
    public static final String EVENT_TYPE_EPIC_MYCHART_AUTHENTICATION = "epic mychart authentication";
    public static final String EVENT_TYPE_OVERALL_LOGIN = "overall login";
    public static final long DEFAULT_MONITORING_VALUE = 1L;
    public static final String DEFAULT_MONITORING_SCREEN_NAME = "(background activity)";
    /**
     * Covers 14 metrics: for example, MYCHART_LOGIN_ATTEMPT yields
     * AUTHENTICATION_EPIC_MYCHART_INITIATED. get on any other CustomMetric, such as
     * MSAL_UNKNOWN_ERROR, returns null, so callers must handle a missing analytic.
     */
    public final static Map<CustomMetric, MonitoringAnalytic> metricAnalyticMap = MapsKt.mapOf(
            kotlin.TuplesKt.to(CustomMetric.PATIENT_LOGIN_COMPLETED_SUCCESSFULLY, MonitoringAnalytic.AUTHENTICATION_OVERALL_LOGIN_SUCCESS),
            kotlin.TuplesKt.to(CustomMetric.PATIENT_LOGIN_ATTEMPT, MonitoringAnalytic.AUTHENTICATION_OVERALL_LOGIN_INITIATED),
            kotlin.TuplesKt.to(CustomMetric.MSAL_SILENT_TOKEN_REFRESH_SUCCESS, MonitoringAnalytic.AUTHENTICATION_CIAM_SUCCESS_SILENT),
            kotlin.TuplesKt.to(CustomMetric.MSAL_INTERACTIVE_TOKEN_REFRESH_SUCCESS, MonitoringAnalytic.AUTHENTICATION_CIAM_SUCCESS_INTERACTIVE),
            kotlin.TuplesKt.to(CustomMetric.MSAL_SILENT_TOKEN_REFRESH_FAIL, MonitoringAnalytic.AUTHENTICATION_CIAM_FAILURE_SILENT),
            kotlin.TuplesKt.to(CustomMetric.MSAL_INTERACTIVE_TOKEN_REFRESH_FAIL, MonitoringAnalytic.AUTHENTICATION_CIAM_FAILURE_INTERACTIVE),
            kotlin.TuplesKt.to(CustomMetric.MSAL_SILENT_TOKEN_REFRESH_ATTEMPT, MonitoringAnalytic.AUTHENTICATION_CIAM_INITIATED_SILENT),
            kotlin.TuplesKt.to(CustomMetric.MSAL_INTERACTIVE_TOKEN_REFRESH_ATTEMPT, MonitoringAnalytic.AUTHENTICATION_CIAM_INITIATED_INTERACTIVE),
            kotlin.TuplesKt.to(CustomMetric.IDENTITY_API_SUCCESS, MonitoringAnalytic.AUTHENTICATION_IDENTITY_API_SUCCESS),
            kotlin.TuplesKt.to(CustomMetric.IDENTITY_API_FAILURE, MonitoringAnalytic.AUTHENTICATION_IDENTITY_API_FAILURE),
            TuplesKt.to(CustomMetric.IDENTITY_API_ATTEMPT, MonitoringAnalytic.AUTHENTICATION_IDENTITY_API_INITIATED),
            TuplesKt.to(CustomMetric.MYCHART_LOGIN_SUCCESS, MonitoringAnalytic.AUTHENTICATION_EPIC_MYCHART_SUCCESS),
            TuplesKt.to(CustomMetric.MYCHART_LOGIN_FAILURE, MonitoringAnalytic.AUTHENTICATION_EPIC_MYCHART_FAILURE),
            kotlin.TuplesKt.to(CustomMetric.MYCHART_LOGIN_ATTEMPT, MonitoringAnalytic.AUTHENTICATION_EPIC_MYCHART_INITIATED)
    );

    /**
     * Returns the static field itself, so every caller shares one table.
     */
    public final Map<CustomMetric, MonitoringAnalytic> getMetricAnalyticMap(){
        return metricAnalyticMap;
    }
}
