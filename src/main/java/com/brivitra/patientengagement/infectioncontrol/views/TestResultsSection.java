/*
 * Fills a status-detail row with the patient's latest test outcome. bind takes the first
 * supporting result as the most recent, picks which organization to name, and passes status text,
 * subtext, icon and an optional alert color to the parent row. When a result exists, it also
 * builds a CovidTestResultSubtextView and installs it as the row's custom subtext, unless
 * isResultHidden reports the result as hidden. bind must run before bindSubtext, because it sets
 * the theme2 and status fields that bindSubtext reads.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.BannerUtils;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusFormatter;

public class TestResultsSection extends CovidStatusDetailRow {
    /**
     * The same icon is passed to setRowContent whatever the testing status.
     */
    private final int statusIconRes = R.drawable.status_test_result;
    /**
     * Kept so bindSubtext can hand the theme to the subtext view; while it is still null,
     * bindSubtext returns without adding one.
     */
    private IPETheme theme2;
    private CovidStatus status;

    public TestResultsSection(Context context, PatientContext patientContext, CovidStatusListener screeningListener, boolean suppressLayoutTransition) {
        super(context, patientContext, screeningListener, suppressLayoutTransition);
    }

    /**
     * Sets the test result section with test results and test status
     * @param status
     * @param theme
     */
    public void bind(CovidStatus status, IPETheme theme) {
        this.theme2 = theme;
        this.status = status;
        super.setTheme(theme);

        // Index 0 is treated as the most recent result; an empty list gives null, which blanks
        // provider and date below and skips the custom subtext.
        CovidTestResult mostRecentTestResult = status.getSupportingTestResults().isEmpty() ? null : status.getSupportingTestResults().get(0);
        PEOrganizationInfo orgInfo;

        // The result's own organization is used only when it has one and the result is not
        // de-emphasized; otherwise the status-level organization is named, and getOrganizationName
        // is then called on it without a null check.
        if (mostRecentTestResult != null && mostRecentTestResult.getOrganizationInfo() != null && !status.shouldDeEmphasizeMostRecentResult()) {
            orgInfo = mostRecentTestResult.getOrganizationInfo();
        } else {
            orgInfo  = status.getOrganizationInfo();
        }

        bindStatusText(status.getTestingStatus(), mostRecentTestResult, status.shouldDeEmphasizeMostRecentResult(), status.getDaysToEmphasizeMostRecentResult(), orgInfo.getOrganizationName(), suppressLayoutTransition);
        super.setOrg(orgInfo);
    }

    private void bindStatusText(CovidTestingStatus testingStatus, CovidTestResult mostRecentTestResult, boolean shouldDeEmphasizeMostRecentResult, int daysToEmphasizeMostRecentResult, String orgName, boolean isHidden) {
        String statusText;
        String subText = "";
        Integer color = null;

        boolean hasResult = mostRecentTestResult != null;
        // With no result, the provider and date fill their format slots as empty strings.
        String orderingProvider = hasResult ? mostRecentTestResult.getOrderingProviderName() : "";
        String date =  hasResult ? DateUtil.getDateString(mostRecentTestResult.getResultDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR) : "";

        switch (testingStatus) {
            case Pending:
                statusText = CovidStatusFormatter.getTestingStatusText(getContext(), testingStatus);
                subText = getContext().getString(R.string.wp_infection_control_covid_test_status_pending_subtext, orderingProvider, orgName, date);
                break;
            case NotDetected:
                // A de-emphasized result with a positive day count shows only the plural "old"
                // text, e.g. 14 days selects the plural form and fills in 14, and subText stays
                // empty; a count of 0 falls through to the normal summary.
                if (shouldDeEmphasizeMostRecentResult && daysToEmphasizeMostRecentResult > 0) {
                    statusText = getContext().getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_tested_but_old, daysToEmphasizeMostRecentResult, daysToEmphasizeMostRecentResult);
                } else {
                    statusText = CovidStatusFormatter.getTestTimeSummary(getContext(), testingStatus, mostRecentTestResult);
                    subText = getContext().getString(R.string.wp_infection_control_covid_test_status_not_detected_subtext, orgName, date);
                }
                break;
            case Detected:
                if (shouldDeEmphasizeMostRecentResult && daysToEmphasizeMostRecentResult > 0) {
                    statusText = getContext().getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_tested_but_old, daysToEmphasizeMostRecentResult, daysToEmphasizeMostRecentResult);
                } else {
                    statusText = CovidStatusFormatter.getTestTimeSummary(getContext(), testingStatus, mostRecentTestResult);
                    subText = getContext().getString(R.string.wp_infection_control_covid_test_status_detected_subtext, orgName, date);
                    // Only a non-de-emphasized Detected result sets the alert color; every other
                    // path leaves color null.
                    color = BannerUtils.alertColor;
                }
                break;
            // Any other status shows its plain status text with a subtext naming only the
            // organization.
            default:
                statusText =  CovidStatusFormatter.getTestingStatusText(getContext(), testingStatus);
                subText = getContext().getString(R.string.wp_infection_control_covid_test_status_unknown_subtext_with_org, orgName);
        }

        // The subtext view is built before the row content is set, and the same subText goes to
        // both.
        bindSubtext(mostRecentTestResult, testingStatus, subText, orgName, isHidden);
        super.setRowContent(statusText, subText, statusIconRes, color);
    }

    /**
     * binds subtext: i.e. subtext on wrapping card is replaced with covidTestResult view. Used to render a MRTR value, testing status, and the link for full test details.
     * The subtext is the same above and below CovidTestResult view.
     *
     * @param mostRecentTestResult
     * @param testingStatus
     */
    private void bindSubtext(CovidTestResult mostRecentTestResult, CovidTestingStatus testingStatus, String subText, String labName, boolean isPatientSensitive) {
        if (mostRecentTestResult == null || theme2 == null) {
            return;
        }

        // Hidden only when the result has resulting info, is resulted, is de-emphasized and the
        // patient is sensitive; the row then keeps its text but loses the toggle icon.
        if (CovidTestResultSubtextView.isResultHidden(mostRecentTestResult, testingStatus, status, isPatientSensitive)) {
            //hide toggle icon
            toggleIcon.setVisibility(GONE);
            return;
        }

        // Each call creates a fresh subtext view rather than reusing an earlier one.
        CovidTestResultSubtextView mostRecentTestResultSubtextView = new CovidTestResultSubtextView(getContext(), patientContext, screeningListener);

        mostRecentTestResultSubtextView.bind(mostRecentTestResult, testingStatus, subText, status, labName, theme2, isPatientSensitive);
        super.setCustomSubtext(mostRecentTestResultSubtextView);
    }
}
