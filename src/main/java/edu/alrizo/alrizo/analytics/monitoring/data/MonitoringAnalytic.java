/*
 * Describes each monitoring record for a login step as three strings: the event, which is
 * "authentication" for every constant; an event type naming the system involved; and a detail of
 * the form "outcome - action". AnalyticsConfiguration's map picks one of these constants for a
 * CustomMetric. For example, MSAL_SILENT_TOKEN_REFRESH_FAIL leads to
 * AUTHENTICATION_CIAM_FAILURE_SILENT, whose values are "authentication", "ciam authentication" and
 * "failure - msal silent token refresh".
 */
package edu.alrizo.alrizo.analytics.monitoring.data;

import org.jetbrains.annotations.NotNull;

public enum MonitoringAnalytic {

    AUTHENTICATION_OVERALL_LOGIN_SUCCESS(AnalyticsConfiguration.EVENT_AUTHENTICATION, AnalyticsConfiguration.EVENT_TYPE_OVERALL_LOGIN, "success - patient login"),
    AUTHENTICATION_OVERALL_LOGIN_INITIATED(AnalyticsConfiguration.EVENT_AUTHENTICATION, AnalyticsConfiguration.EVENT_TYPE_OVERALL_LOGIN, "initiated - patient login"),
    AUTHENTICATION_CIAM_SUCCESS_SILENT(AnalyticsConfiguration.EVENT_AUTHENTICATION, AnalyticsConfiguration.EVENT_TYPE_CIAM_AUTHENTICATION, "success - msal silent token refresh"),
    AUTHENTICATION_CIAM_SUCCESS_INTERACTIVE(AnalyticsConfiguration.EVENT_AUTHENTICATION, AnalyticsConfiguration.EVENT_TYPE_CIAM_AUTHENTICATION, "success - msal interactive token refresh"),
    AUTHENTICATION_CIAM_FAILURE_SILENT(AnalyticsConfiguration.EVENT_AUTHENTICATION, AnalyticsConfiguration.EVENT_TYPE_CIAM_AUTHENTICATION, "failure - msal silent token refresh"),
    AUTHENTICATION_CIAM_FAILURE_INTERACTIVE(AnalyticsConfiguration.EVENT_AUTHENTICATION, AnalyticsConfiguration.EVENT_TYPE_CIAM_AUTHENTICATION, "failure - msal interactive token refresh"),
    AUTHENTICATION_CIAM_INITIATED_SILENT(AnalyticsConfiguration.EVENT_AUTHENTICATION, AnalyticsConfiguration.EVENT_TYPE_CIAM_AUTHENTICATION, "initiated - msal silent token refresh"),
    AUTHENTICATION_CIAM_INITIATED_INTERACTIVE(AnalyticsConfiguration.EVENT_AUTHENTICATION, AnalyticsConfiguration.EVENT_TYPE_CIAM_AUTHENTICATION, "initiated - msal interactive token refresh"),
    AUTHENTICATION_IDENTITY_API_SUCCESS(AnalyticsConfiguration.EVENT_AUTHENTICATION, AnalyticsConfiguration.EVENT_TYPE_IDENTITY_API, "success - identity api"),
    AUTHENTICATION_IDENTITY_API_FAILURE(AnalyticsConfiguration.EVENT_AUTHENTICATION, AnalyticsConfiguration.EVENT_TYPE_IDENTITY_API, "failure - identity api"),
    AUTHENTICATION_IDENTITY_API_INITIATED(AnalyticsConfiguration.EVENT_AUTHENTICATION, AnalyticsConfiguration.EVENT_TYPE_IDENTITY_API, "initiated - identity api"),
    AUTHENTICATION_EPIC_MYCHART_SUCCESS(AnalyticsConfiguration.EVENT_AUTHENTICATION, AnalyticsConfiguration.EVENT_TYPE_EPIC_MYCHART_AUTHENTICATION, "success - mychart login"),
    AUTHENTICATION_EPIC_MYCHART_FAILURE(AnalyticsConfiguration.EVENT_AUTHENTICATION, AnalyticsConfiguration.EVENT_TYPE_EPIC_MYCHART_AUTHENTICATION, "failure - mychart login"),
    AUTHENTICATION_EPIC_MYCHART_INITIATED(AnalyticsConfiguration.EVENT_AUTHENTICATION, AnalyticsConfiguration.EVENT_TYPE_EPIC_MYCHART_AUTHENTICATION, "initiated - mychart login");

    /**
     * The broad category, taken from AnalyticsConfiguration.EVENT_AUTHENTICATION by every
     * constant.
     */
    @NotNull
    private final String event;

    /**
     * One of the four event-type strings in AnalyticsConfiguration, grouping constants by system:
     * overall login, CIAM, identity API or MyChart.
     */
    @NotNull
    private final String eventType;

    /**
     * Outcome first (success, failure or initiated), then the action, separated by " - ".
     */
    @NotNull
    private final String eventDetail;

    @NotNull
    public final String getEvent() {
        return event;
    }

    @NotNull
    public final String getEventDetail() {
        return eventDetail;
    }

    @NotNull
    public final String getEventType() {
        return eventType;
    }


    private MonitoringAnalytic(String event, String eventType, String eventDetail){
        this.event = event;
        this.eventType = eventType;
        this.eventDetail = eventDetail;
    }
}
