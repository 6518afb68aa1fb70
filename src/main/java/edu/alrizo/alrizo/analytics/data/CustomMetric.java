/*
 * Names the metric events reported around patient login, MSAL token refresh, the identity API and
 * MyChart login, each with a fixed string returned by getValue. AnalyticsConfiguration maps 14 of
 * the 18 constants to a MonitoringAnalytic; the other four, such as MSAL_UNKNOWN_ERROR, have no
 * entry there.
 */
package edu.alrizo.alrizo.analytics.data;

public enum CustomMetric {
    PATIENT_LOGIN_COMPLETED_SUCCESSFULLY("PatientLoginCompletedSuccessfully"),
    PATIENT_LOGIN_ATTEMPT("PatientLoginAttempt"),
    MSAL_SILENT_TOKEN_REFRESH_ATTEMPT("MSALSilentTokenRefreshAttempt"),
    MSAL_SILENT_TOKEN_REFRESH_SUCCESS("MSALSilentTokenRefreshSuccess"),
    MSAL_SILENT_TOKEN_REFRESH_FAIL("MSALSilentTokenRefreshFail"),
    MSAL_SILENT_TOKEN_REFRESH_FAIL_REQUIRES_INTERACTION("MSALSilentTokenRefreshFailRequiresInteraction"),
    MSAL_INTERACTIVE_TOKEN_REFRESH_ATTEMPT("MSALInteractiveTokenRefreshAttempt"),
    MSAL_INTERACTIVE_TOKEN_REFRESH_SUCCESS("MSALInteractiveTokenRefreshSuccess"),
    MSAL_INTERACTIVE_TOKEN_REFRESH_FAIL("MSALInteractiveTokenRefreshFail"),
    MSAL_INTERACTIVE_TOKEN_USER_CANCELLED("MSALInteractiveTokenUserCancelled"),
    MSAL_UNKNOWN_ERROR("MSALUnknownError"),
    IDENTITY_API_SUCCESS("IdentityAPISuccess"),
    IDENTITY_API_FAILURE("IdentityAPIFailure"),
    IDENTITY_API_ATTEMPT("IdentityAPIAttempt"),
    IDENTITY_API_FAIL_NOT_VALID_USER("identityAPIFailNotValidUser"),
    MYCHART_LOGIN_SUCCESS("MyChartLoginSuccess"),
    MYCHART_LOGIN_FAILURE("MyChartLoginFailure"),
    MYCHART_LOGIN_ATTEMPT("MyChartLoginAttempt");

    /**
     * The metric name as reported; its spelling differs from name(), so the two are not
     * interchangeable.
     */
    private final String value;

    CustomMetric(String value) {
        this.value = value;
    }

    public final String getValue(){
        return value;
    }

}
