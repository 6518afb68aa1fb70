package epic.mychart.android.library.api.testresults;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.classes.WPAPIHomepage;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.general.LaunchHelper;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.utilities.AppConfig;

/**
 * The public API for methods associated with the Test Results feature.
 */
public final class WPAPITestResults {

    /**
     * Get the computed access result for accessing the list of test results.
     * @return the access result.
     */
    public static WPAPIAccessResult accessResultForTestResultsList() {
        // The order of checks fixes which failure is reported: authentication first, then server
        // support, then security.
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.TEST_RESULTS_LIST.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.TEST_RESULTS_LIST.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Make the {@link android.content.Intent} needed to launch the list of test results.
     * @param context the context from which the activity will be launched.
     * @return the intent associated with launching the test results list, or null if the access result is not ACCESS_ALLOWED.
     */
    public static Intent makeTestResultsListIntent(Context context) {
        if (accessResultForTestResultsList() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // The component intent is built for the current organization, user and patient access at
        // call time, so a later session change is not reflected.
        return BaseFeatureType.TEST_RESULTS_LIST.getComponentIntent(context, ContextProvider.get().getContext(AppConfig.getCurrentServer(), AppConfig.getCurrentUser(), AppConfig.getSelectedPatient()));
    }

    /**
     * Get the computed access result for accessing details for a test result.
     * @return the access result.
     */
    public static WPAPIAccessResult accessResultForTestResultDetails() {
        // Checks the detail feature, not the list feature, so list and detail access can differ.
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.TEST_RESULTS_DETAIL.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.TEST_RESULTS_DETAIL.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Make the {@link android.content.Intent} needed to launch details for a test result.
     * @param context         the context from which the activity will be launched.
     * @param orderId         the order id.
     * @return the intent associated with the test result visit details, or null if the access result is not ACCESS_ALLOWED.
     */
    public static Intent makeTestResultDetailsIntent(Context context, String orderId) {
        // A blank or whitespace order id always yields null, before any access check.
        if (StringUtils.isNullOrWhiteSpace(orderId)) {
            return null;
        } else if (WPAPIHomepage.accessResultForHomepage() == WPAPIAccessResult.ACCESS_ALLOWED) {
            IPEPerson patient = AppConfig.getSelectedPatient();

            WPAPIActivityIdentifier activity = new WPAPIActivityIdentifier.TestResultDetails(orderId, false);
            return LaunchHelper.makeActivityIntent(activity, patient, context);
        } else if (accessResultForTestResultDetails() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // Reached only when the homepage is unavailable and detail access is allowed; uses the
        // legacy activity bound to the current session id.
        return TestResultDetailActivity.makeIntent(context, AppConfig.getPatientIndex(), orderId);
    }

    /**
     *
     * @return the computed feature name for the test result feature for interactive access failure.
     */
    public static String getMyChartNowFeatureName() {
        // Uses the list feature's descriptor, even for detail launches.
        return BaseFeatureType.TEST_RESULTS_LIST.getActivityDescriptor();
    }
}
