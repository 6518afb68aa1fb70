package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.session.theme.styles.ITextStyle;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * View that displays covidTest result and testing status. Used to render the subtext of {@link TestResultsSection}
 */

public class CovidTestResultSubtextView extends LinearLayout {
    /**
     * Each instance is bound once: bind and its helpers only ever set parts to GONE and append
     * history rows, so a second bind would not restore hidden parts and would duplicate rows.
     * TestResultsSection creates a new instance for each bind.
     */
    private MyChartTextView resultsHeader;
    private MyChartTextView testSubtext;
    private LinearLayout testDetailsContainer;
    private MyChartTextView testSubtextName;
    private MyChartTextView testSubtextStatus;
    private MyChartTextView collectedLabel;
    private MyChartTextView collected;
    private MyChartTextView resultedLabel;
    private MyChartTextView resulted;
    private MyChartTextView performed;
    private LinearLayout viewFullDetailsLink;
    private ImageView viewFullDetailsLinkIcon;
    private LinearLayout hxResults;
    private LinearLayout hxResultsList;
    private MyChartTextView hxResultsDisclaimer;
    private View disclaimerDivider;
    private LinearLayout allResultsButton;
    private ImageView allResultsButtonImage;
    private PatientContext patientContext;
    private CovidStatusListener listener;
    private CovidStatus covidStatus;



    /**
     * The listener may be null. bind then leaves the full-details link hidden.
     */
    public CovidTestResultSubtextView(Context context, PatientContext patientContext, CovidStatusListener listener) {
        super(context);
        this.patientContext = patientContext;
        this.listener = listener;
        initViews(context);
    }

    /**
     * Inflates the view into the layout
     * @param context context for the view
     */
    private void initViews(Context context) {
        // Attaches the layout to this view, so the lookups below find its children. It must run
        // before any of them.
        View.inflate(context, getLayoutId(), this);
        resultsHeader = findViewById(R.id.wp_covid_status_results_header);
        testSubtext = findViewById(R.id.wp_covid_status_test_subtext);
        testDetailsContainer = findViewById(R.id.wp_covid_status_test_details_container);
        testSubtextName = findViewById(R.id.wp_covid_status_test_subtext_name);
        testSubtextStatus = findViewById(R.id.wp_covid_status_test_subtext_status);
        collectedLabel = findViewById(R.id.wp_covid_status_test_subtext_collected_label);
        collected = findViewById(R.id.wp_covid_status_test_subtext_collected);
        resultedLabel = findViewById(R.id.wp_covid_status_test_subtext_resulted_label);
        resulted = findViewById(R.id.wp_covid_status_test_subtext_resulted);
        performed = findViewById(R.id.wp_covid_status_test_subtext_performed);
        viewFullDetailsLink = findViewById(R.id.wp_covid_status_view_full_test_details_link);
        viewFullDetailsLinkIcon = findViewById(R.id.wp_covid_status_view_full_test_details_link_icon);
        hxResults = findViewById(R.id.wp_covid_status_hx_results);
        hxResultsList = findViewById(R.id.wp_covid_status_hx_results_list);
        hxResultsDisclaimer = findViewById(R.id.wp_covid_status_hx_results_disclaimer);
        disclaimerDivider = findViewById(R.id.wp_covid_status_disclaimer_divider);
        allResultsButton = findViewById(R.id.wp_covid_status_all_results_button);
        allResultsButtonImage = findViewById(R.id.wp_covid_status_all_results_button_image);
    }

    /**
     * This is called from the constructor through initViews, so an override runs before the
     * subclass's own fields are initialized.
     */
    public int getLayoutId() {
        return R.layout.covid_status_test_result_subtext;
    }

    /**
     * Function that adds the formatted date string and timezone printed out on screen
     * @param date
     * @return formatted string like "July 2nd, 2020 (EDT)"
     */
    private String formatCollectedDate(Date date, boolean usePatientContextTFormat, String timezone) {
        // The flag says whether a time of day is known. With it, the output is the date and time
        // plus the timezone. Without it, only the date is shown, and the timezone argument is
        // ignored.
        if (usePatientContextTFormat) {
            Object[] formatArgs = {DateUtil.getDateString(date,DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES), timezone};
            return getResources().getString(R.string.wp_infection_control_covid_test_subtext_date_time_with_timezone, formatArgs);
        } else {
            return DateUtil.getDateString(date,DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        }
    }


    /**
     * Binds most recent test result and test status to the subtext view
     *  @param latestTestResult  MRTR
     * @param testingStatus  testing status
     * @param subText we don't show our own subtext view, rather, we show subtext from the
     *                        wrapping card
     * @param isPatientSensitive is patient sensitive for
     *                        wrapping card
     */
    public void bind(CovidTestResult latestTestResult, CovidTestingStatus testingStatus, String subText, CovidStatus status, String labName, IPETheme theme,  boolean isPatientSensitive) {
        // A null result hides the whole view and returns before covidStatus is set. The other
        // helpers are never reached in that case.
        if (latestTestResult == null) {
            this.setVisibility(GONE);
            return;
        }
        covidStatus = status;

        // theme must be non-null here. TestResultsSection checks for this before calling.
        ITextStyle linkTextStyle = theme.getTextStyle(FontRamp.Link);
        boolean isLinkTextTertiary = false;
        int linkTextColor = linkTextStyle.fontColor(isLinkTextTertiary);

        allResultsButtonImage.setColorFilter(linkTextColor);

        // showHistory also controls the full-details link and whether the latest result is dropped
        // from the history list. When the latest result is de-emphasized, it stays in the list and
        // shows as a history row.
        boolean showHistory = testingStatus.isResulted() && !status.shouldDeEmphasizeMostRecentResult();


        //resulted
        if (latestTestResult.hasResultingInfo() && testingStatus.isResulted()) {
            //hide test subtext
            testSubtext.setVisibility(GONE);

            if (showHistory) {
                bindResult(latestTestResult, labName);
            } else {
                testDetailsContainer.setVisibility(GONE);
                resultsHeader.setVisibility(GONE);
            }
        } else {  //pending or unknown
            // Pending or unknown results show the wrapping card's subtext. The header stays
            // visible when the status is resulted but the result itself has no resulting info.
            testSubtext.setText(subText);
            testDetailsContainer.setVisibility(GONE);
            if (!testingStatus.isResulted()) {
                resultsHeader.setVisibility(GONE);
            }
        }

        // The details link needs all three: a non-sensitive patient, a listener, and a shown
        // result.
        if (!isPatientSensitive && listener != null && showHistory) {
            viewFullDetailsLinkIcon.setColorFilter(linkTextColor);

            InstrumentationCallbacks.setOnClickListenerCalled(
                    viewFullDetailsLink, view -> onResultSelected(latestTestResult, view));
        } else {
            //hide view full test results
            viewFullDetailsLink.setVisibility(GONE);
        }


        // This copies the status list, so removing the latest result does not change the status
        // itself. remove matches with equals and drops only the first match.
        List<CovidTestResult> copyOfHistory = new ArrayList(status.getSupportingTestResults());
        //remove most recent test result from hx
        if (showHistory) {
            copyOfHistory.remove(latestTestResult);
        }

        // Sensitive patients never see history, even when it is non-empty.
        if (copyOfHistory.size() > 0 && !isPatientSensitive) {
            bindHistory(copyOfHistory, status.hasMoreResults());
        } else {
            hxResults.setVisibility(GONE);
        }
    }

    /**
     * Calls the listener to execute the function when a CovidTestResult is selected
     * @param testResult
     * @param view
     */
    private void onResultSelected(CovidTestResult testResult, View view) {
        listener.openTestResult(testResult);
    }

    /**
     * Binds CovidTestResult to the subtext view on the card
     * @param orgName
     */
    private void bindResult(CovidTestResult testResult, String orgName) {
        String testName = testResult.getDisplayName();
        testSubtextName.setText(testName);

        // Reads covidStatus, which bind sets before calling this method.
        String status = CovidStatusFormatter.getTestingStatusText(getContext(), covidStatus.getTestingStatus());
        testSubtextStatus.setText(status);

        // A null or blank resulting lab name falls back to the organization name passed in by the
        // caller.
        String performedText = "";
        if (!StringUtils.isNullOrWhiteSpace(testResult.getResultingLabName())) {
            performedText = testResult.getResultingLabName();
        }  else {
            performedText = orgName;
        }
        performed.setText(performedText);

        // A missing time hides both the label and its value, so no empty label is left behind.
        if (testResult.getCollectTime() != null) {
            String collectedText =  formatCollectedDate(testResult.getCollectTime(), testResult.hasCollectTime(), testResult.getCollectTZ());
            collected.setText(collectedText);
        } else {
            collectedLabel.setVisibility(GONE);
            collected.setVisibility(GONE);
        }

        if (testResult.getResultingInstTime() != null) {
            String resultedText = formatCollectedDate(testResult.getResultingInstTime(), testResult.hasResultingTime(), testResult.getResultingTZ());
            resulted.setText(resultedText);
        } else {
            resultedLabel.setVisibility(GONE);
            resulted.setVisibility(GONE);
        }
    }

    /**
     * Binds full results history to the subtext
     * @param testHistory any test orders and results besides the most recent result
     * @param isMoreThanInitialPULLResponse if more results exist past the initial page load
     */
    private void bindHistory(List<CovidTestResult> testHistory, boolean isMoreThanInitialPULLResponse) {
        // Only resulted entries become rows. If none are resulted, the whole history section is
        // hidden. An empty list is caught by either check.
        if (!testHistory.isEmpty() && hasResulted(testHistory)) {
            // Looked up once and captured by the button's click handler. It may be null;
            // openFullResults then does nothing.
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);

            for (CovidTestResult result : testHistory) {
                if (result.getStatus().isResulted()) {
                    CovidTestResultView covidTestResult = new CovidTestResultView(getContext());
                    covidTestResult.setResult(result);

                    //if result does not have an associated org, default to the covidStatus orgInfo
                    covidTestResult.setOrg(result.getOrganizationInfo() != null ? result.getOrganizationInfo() : covidStatus.getOrganizationInfo());

                    //onClick event
                    InstrumentationCallbacks.setOnClickListenerCalled(
                            covidTestResult, view -> onResultClick(result, view));
                    // Rows are appended in list order without clearing any earlier rows.
                    hxResultsList.addView(covidTestResult);
                }
            }

            // The disclaimer is shown only when more results exist beyond the initial response.
            if (!isMoreThanInitialPULLResponse) {
                //if historical test results are from the initial PULL response
                hxResultsDisclaimer.setVisibility(GONE);
                disclaimerDivider.setVisibility(GONE);
            }

            //hide full results button if the patient lacks the labs security point
            if (patientContext.getPatient() == null || !patientContext.getPatient().hasSecurityPoint("LABS")) {
                // The divider is hidden whenever either the disclaimer or the button is hidden, so
                // it shows only when both are present.
                allResultsButton.setVisibility(GONE);
                disclaimerDivider.setVisibility(GONE);
            } else {
                InstrumentationCallbacks.setOnClickListenerCalled(
                        allResultsButton, view -> openFullResults(deepLinkComponentAPI, view));
            }

        } else {
            hxResults.setVisibility(GONE);
        }
    }

    /**
     * Calls the listener to execute the function when a CovidTestResult is selected
     * @param testResult
     * @param view
     */
    private void onResultClick(CovidTestResult testResult, View view) {
        if (listener != null) {
            listener.openTestResult(testResult);
        }
    }

    /**
     * opens all the test results using a deep link
     * @param deepLinkComponentAPI deeplink API
     */
    private void openFullResults(IDeepLinkComponentAPI deepLinkComponentAPI, View view) {
        // With no deep link API, the click has no effect.
        if (deepLinkComponentAPI != null) {
            String deepLink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.TEST_RESULTS2, null).getUrl();

            Map<DeepLinkParam, Serializable> deepLinkParams = new HashMap<DeepLinkParam, Serializable>();
            // if Wpid is known, then add it to the deeplink
            if (patientContext.getPatient() != null) {
                // The patient identifier is added only when a patient is known. Otherwise the link
                // opens with no parameters.
                deepLinkParams.put(DeepLinkParam.WprId, patientContext.getPatient().getIdentifier());
            }
            Set<DeepLinkOption> deeplinkOptions = new HashSet<DeepLinkOption>();
            deeplinkOptions.add(DeepLinkOption.SwitchPersonContext);

            deepLinkComponentAPI.execute(getContext(), deepLink, deepLinkParams, deeplinkOptions);
        }
    }

    /**
     * Checks if test history has a resulted test
     * @param testHistory any test orders and results besides the most recent result
     * @return if there additional test results resulted in hx
     */
    private boolean hasResulted(List<CovidTestResult> testHistory) {
        // Stops at the first resulted entry. An empty list gives false.
        for (CovidTestResult result : testHistory) {
            if (result.getStatus().isResulted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Function for other classes to call to check if the result is hidden in subtext view
     * @param latestTestResult most recent test result
     * @param testingStatus testing status
     * @param covidStatus covidStatus object
     * @param isPatientSensitive is patient sensitive for
     * @return boolean for whether or not test result is hidden
     */
    public static boolean isResultHidden(CovidTestResult latestTestResult, CovidTestingStatus testingStatus, CovidStatus covidStatus,  boolean isPatientSensitive) {
        // True only when all four hold. TestResultsSection then skips building this view and hides
        // its toggle icon. A de-emphasized result for a non-sensitive patient still gets the view,
        // with the latest result kept in the history rows.
        return latestTestResult.hasResultingInfo() && testingStatus.isResulted() && covidStatus.shouldDeEmphasizeMostRecentResult() && isPatientSensitive;
    }
}
