/*
 * Shows a patient's COVID-19 vaccine status row, with one sub-row per dose and an information
 * banner that starts and follows immunization-registry queries or query-and-sync requests.
 * showStatus is the entry point. It stores the CovidStatus, picks the text, icon and subtext for
 * the vaccine status, builds the dose rows and then calls updateQueryState. updateQueryState uses
 * the organization's features and the stored QueryInfo or QueryAndSyncInfo to choose a banner.
 * Banner buttons start web services whose responses replace that info on covidStatus. A response
 * then either polls again through a Handler, notifies the listener of new data, or swaps in a
 * failure or no-data banner. Every handler reads covidStatus, so showStatus must run before any
 * banner can be clicked.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.fragments.VaccineSyncLearnMoreBottomSheet;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidAdministeredVaccine;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncExternalCovidVaccinesResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncInfo;
import com.brivitra.patientengagement.infectioncontrol.models.QueryImmunizationRegistryResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryInfo;
import com.brivitra.patientengagement.infectioncontrol.models.RegistryQueryStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.BannerUtils;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusFormatter;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Relies on fields and methods inherited from CovidStatusDetailRow: primaryText, primaryIcon,
 * infoBannerTitle, patientContext, screeningListener, suppressLayoutTransition and the
 * showInfoBanner overloads.
 */
public class CovidVaccineStatusView extends CovidStatusDetailRow {
    /**
     * Starts as the syringe drawable. showStatus may replace it with the warning or check drawable
     * before passing it to setRowDetails.
     */
    private int statusIconRes = R.drawable.syringe;
    private CovidStatus covidStatus;
    /**
     * Refreshed on every showStatus call. When true and a banner is due, updateQueryState shows
     * the submitted banner ahead of any query prompt.
     */
    private boolean requestSubmitted = false;
    /**
     * Set only by addVaccineRows when a dose hasJustBeenDiscarded. Once true it stops
     * updateQueryState from showing query banners for the life of this view.
     */
    private boolean hasExternalVaccine = false;
    //how many times to retry querying immunization registry
    private int retryCount = 0;

//region Initialization
    public CovidVaccineStatusView(@NonNull Context context, @NonNull PatientContext patientContext,
                                  CovidStatusListener Listener, boolean suppressLayoutTransition) {
        super(context, patientContext, Listener, suppressLayoutTransition);

    }
//endregion

//region Public Methods

    /**
     * Updates the view row with the given details.
     *
     * @param status   The current COVID-19 status for the patient.
     * @param covidRequestSubmitted True if a request for vaccine status has already been submitted, false otherwise.
     */
    public void showStatus(CovidStatus status, IPETheme theme, boolean covidRequestSubmitted) {
        // covidStatus and requestSubmitted are stored before the switch because addVaccineRows
        // returns early on a null covidStatus and updateQueryState reads both fields.
        super.setTheme(theme);
        covidStatus = status;
        requestSubmitted = covidRequestSubmitted;
        String subtext = null;
        String nextDose = null;
        String lastDose = null;

        Context context = this.getContext();

        String statusString;
        // Four statuses fill the row. Any other value hides the whole row and returns before
        // setRowDetails or setOrg run.
        switch (status.getVaccineStatus()) {
            case Completed:
                statusString = formatStatusSubtext(this.getContext(), status);
                addVaccineRows(status.getAdministeredVaccines(), theme);
                // The warning icon appears when the organization has the reconciliation feature
                // and at least one vaccine is not flagged.
                if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION) && covidStatus.hasAnyVaccineNotFlagged()) {
                    statusIconRes = R.drawable.syringe_yield;
                    primaryIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
                }

                // This check runs after the warning check, so the green check icon wins and its
                // content description is cleared.
                if (status.showVaccineGreenLight()) {
                    primaryText.setTextColor(BannerUtils.successColor);
                    statusIconRes = R.drawable.wp_icon_circle_check;
                    primaryIcon.setContentDescription(null);
                }

                // With no due date the subtitle is null. Otherwise nextVaccineIsBooster picks the
                // booster wording over the next-dose wording, both using a medium month-date-year
                // string.
                nextDose = status.getNextVaccineDueDate() != null ? status.nextVaccineIsBooster() ? formatNextBoosterSubtitle(status.getNextVaccineDueDate()) : formatNextDoseSubtitle(status.getNextVaccineDueDate()) : null;
                lastDose = status.getLastDoseReceivedDate() != null ? formatLastDoseSubtitle(status.getLastDoseReceivedDate()) : null;
                // Runs after addVaccineRows so that hasExternalVaccine already reflects this
                // status's doses.
                updateQueryState();

                break;
            case NotStarted:
                statusString = formatStatusSubtext(this.getContext(), status);
                // A not-started status still lists any recorded doses. Only when there are none
                // does it fall back to the organization subtext.
                if (covidStatus.getAdministeredVaccines().size() > 0) {
                    addVaccineRows(covidStatus.getAdministeredVaccines(), theme);
                } else {
                    subtext = getContext().getString(R.string.wp_infection_control_covid_vaccine_status_not_started_subtext_with_org, status.getOrganizationName());
                }
                updateQueryState();
                break;
            case InProgress:
                statusString = formatStatusSubtext(this.getContext(), status);
                nextDose = status.getNextVaccineDueDate() != null ? status.nextVaccineIsBooster() ? formatNextBoosterSubtitle(status.getNextVaccineDueDate()) : formatNextDoseSubtitle(status.getNextVaccineDueDate()) : null;
                lastDose = status.getLastDoseReceivedDate() != null ? formatLastDoseSubtitle(status.getLastDoseReceivedDate()) : null;
                addVaccineRows(status.getAdministeredVaccines(), theme);
                if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION) && covidStatus.hasAnyVaccineNotFlagged()) {
                    statusIconRes = R.drawable.syringe_yield;
                    primaryIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
                }

                updateQueryState();
                break;
            // An unknown status shows a warning banner and skips updateQueryState, so no query
            // banner can replace it.
            case Unknown:
                statusString = formatStatusSubtext(this.getContext(), status);
                subtext = getResources().getString(R.string.wp_infection_control_covid_vaccine_status_unknown_subtext);
                super.showInfoBanner(getResources().getString(R.string.wp_infection_control_covid_vaccine_status_incomplete_banner_text), BannerStyle.WARNING);
                break;
            default:
                this.setVisibility(View.GONE);
                return;
        }
        // Any of nextDose, lastDose and subtext left null by the chosen branch is passed through
        // as null.
        super.setRowDetails(statusString, nextDose, lastDose, subtext, statusIconRes, null);
        super.setOrg(status.getVaccineStatusOrganizationInfo());
    }

//endregion

    /**
     * Formats the message for the given patient's vaccine status.
     */
    private static String formatStatusSubtext(Context context, CovidStatus status) {
        // The final false is passed as a fixed argument to the formatter. The text depends only on
        // the status value and the count of doses given.
        return CovidStatusFormatter.getVaccineStatusText(context, status.getVaccineStatus(), status.getVaccineDosesAdministered(), false);
    }

    private String formatNextDoseSubtitle(Date date) {
        // All three subtitle helpers use the same medium month-date-year format and differ only in
        // the string resource.
        String dateString = DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_next_dose_subtitle, dateString);
    }

    private String formatNextBoosterSubtitle(Date date) {
        String dateString = DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_next_booster_subtitle, dateString);
    }

    private String formatLastDoseSubtitle(Date date) {
        String dateString = DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_last_dose_subtitle, dateString);
    }

    /**
     * Displays a row for each administered vaccine.
     * @param vaccines list of vaccines to display
     */
    private void addVaccineRows(List<CovidAdministeredVaccine> vaccines, IPETheme theme) {
        // Returns without touching the subtext when there is nothing to show or any dependency is
        // missing. For this reason covidStatus must already be set by showStatus.
        if (vaccines == null || vaccines.isEmpty() || patientContext == null || covidStatus == null || theme == null) {
            return;
        }

        // A fresh vertical container is built on each call and handed to setCustomSubtext,
        // replacing what was there.
        LinearLayout vaccineRowsContainer = new LinearLayout(getContext());
        vaccineRowsContainer.setOrientation(LinearLayout.VERTICAL);
        boolean isEligibleAfterCompleted = false;
        for (CovidAdministeredVaccine vaccine : vaccines) {
            // Each dose gets its own view, bound with the shared banner decision from BannerUtils,
            // the theme and the layout-transition flag.
            CovidVaccineDoseSubtextView vaccineSubTextView = new CovidVaccineDoseSubtextView(getContext(), patientContext, covidStatus, screeningListener);
            vaccineSubTextView.bind(vaccine, BannerUtils.shouldShowCovidBanner(covidStatus, patientContext), theme, suppressLayoutTransition);
            vaccineRowsContainer.addView(vaccineSubTextView);

            // A dose just added or just discarded makes the list eligible to expand. Only a
            // discarded dose also marks the patient as having an external vaccine.
            if (vaccine.hasJustBeenAdded()) {
                isEligibleAfterCompleted = true;
            } else if(vaccine.hasJustBeenDiscarded()) {
                isEligibleAfterCompleted = true;
                hasExternalVaccine = true;
            }
        }

        super.setCustomSubtext(vaccineRowsContainer);

        IPEOrganization org = patientContext.getOrganization();
        boolean isCloseEligible;
        // With the reconciliation feature on and an unflagged vaccine present, the list always
        // expands. Otherwise it expands only if a dose was just added or discarded.
        if (org != null && org.isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION) && covidStatus.hasAnyVaccineNotFlagged()) {
            isCloseEligible = true;
        } else {
            isCloseEligible = isEligibleAfterCompleted;
        }

        if (isCloseEligible) {
            super.expandSubtext(false);
        }
    }

    /**
     * Displays a banner prompting the user to query their immunization registry for more data.
     */
    private void showQueryRequestPrompt() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        IPEOrganization org = patientContext.getOrganization();
        OnClickListener primaryButtonClick = null;

        // With the sync feature on, the primary button takes the query-and-sync path; otherwise it
        // takes the registry-only path. The secondary button always goes to startVaccineQuery
        // through onQueryRetryClick.
        if (org != null && org.isFeatureAvailable(SupportedFeature.H2G_COVID_VACCINE_SYNC)) {
            primaryButtonClick = this::onQueryPrimaryClick;
        } else {
            primaryButtonClick = this::onQuerySecondaryClick;
        }
        super.showInfoBanner(context.getString(R.string.wp_infection_control_default_query_title),
                context.getString(R.string.wp_infection_control_default_query_message),
                context.getString(R.string.wp_infection_control_query_primary_button_text),
                primaryButtonClick,
                context.getString(R.string.wp_infection_control_query_secondary_button_text),
                this::onQueryRetryClick,
                BannerStyle.INFORMATIONAL);
    }
    private void onQueryPrimaryClick(View v) {
        // Syncs only when the stored sync info allows a registry query. A missing info object or a
        // refusal goes straight to the no-data prompt.
        if (covidStatus.getQueryAndSyncInfo() != null && covidStatus.getQueryAndSyncInfo().canQueryRegistry()) {
            syncExternalVaccines(true);
        } else {
            showNoDataOrSyncPrompt();
        }
    }

    private void onQuerySecondaryClick(View v) {
        // Mirrors onQueryPrimaryClick for the registry-only path, falling back to the failed-query
        // banner.
        if (covidStatus.getQueryInfo() != null && covidStatus.getQueryInfo().canQueryRegistry()) {
            queryImmunizationRegistry(true);
        } else {
            showQueryFailedPrompt();
        }
    }

    /**
     * Displays a banner stating that a query failed and that the patient should either try again (if available),
     * or choose to enter their vaccine details via an epichttp link.
     */
    private void showQueryFailedPrompt() {
        // With a questionnaire link the banner offers a button that opens the secondary link.
        // Without one it shows the plain failed message with no buttons.
        if (!StringUtils.isNullOrWhiteSpace(covidStatus.getVaccineQuestionnaireEpichttp())) {
            super.showInfoBanner(getContext().getString(R.string.wp_infection_control_failed_query_title),
                    getContext().getString(R.string.wp_infection_control_failed_query_try_again_or_enter_details),
                    getContext().getString(R.string.wp_infection_control_enter_vaccine_details_button_text),
                    this::onNoDataRetryClick,
                    BannerStyle.INFORMATIONAL);
        } else {
            super.showInfoBanner(getContext().getString(R.string.wp_infection_control_failed_query_title),
                    getContext().getString(R.string.wp_infection_control_failed_query_message),
                    null,
                    null,
                    BannerStyle.INFORMATIONAL);
        }
    }

    /**
     * Displays a button to enter vaccine details if a vaccine details questionnaire is available.
     */
    private void showReconPrompt() {

        Context context = getContext();
        if (covidStatus == null || context == null) {
            return;
        }

        QueryAndSyncInfo syncInfo = covidStatus.getQueryAndSyncInfo();
        // When no organizations were last queried, a single enter-details button is shown, and
        // only if a questionnaire link exists. Otherwise nothing changes.
        if (syncInfo == null || syncInfo.getLastQueriedOrganizations() == null || syncInfo.getLastQueriedOrganizations().size() <= 0) {
            if (!StringUtils.isNullOrWhiteSpace(covidStatus.getVaccineQuestionnaireEpichttp())) {
                super.showInfoBanner(context.getString(R.string.wp_infection_control_default_query_title),
                        context.getString(R.string.wp_infection_control_recon_enter_details),
                        context.getString(R.string.wp_infection_control_enter_vaccine_details_button_text),
                        this::onReconDetailsClick,
                        BannerStyle.INFORMATIONAL);
            }

            return;
        }

        // With queried organizations, a learn-more button is added next to the enter-details
        // button. There is still no banner without a link.
        if (!StringUtils.isNullOrWhiteSpace(covidStatus.getVaccineQuestionnaireEpichttp())) {
            super.showInfoBanner(context.getString(R.string.wp_infection_control_default_query_title),
                    context.getString(R.string.wp_infection_control_recon_enter_details),
                    context.getString(R.string.wp_infection_control_enter_vaccine_details_button_text),
                    this::onReconEnterClick,
                    getContext().getString(R.string.wp_infection_control_learn_more_button), //We can re-use this string here
                    this::onReconLearnMoreClick,
                    BannerStyle.INFORMATIONAL);
        }
    }

    /**
     * Displays a success message informing the patient that the vaccine request was submitted.
     */
    private void showRequestSubmitted() {
        super.showInfoBanner(getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_title),
                getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_message),
                null,
                null,
                BannerStyle.SUCCESS);
        // Moves accessibility focus to the banner title 500 ms after the success banner is shown.
        infoBannerTitle.postDelayed(this::refocusBanner, 500);
    }

    /**
     * Displays a message informing the patient that a vaccine request is pending.
     */
    private void showRequestPending() {
        // Uses the same title and message as showRequestSubmitted but with informational styling
        // and no focus change.
        super.showInfoBanner(getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_title),
                getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_message),
                null,
                null,
                BannerStyle.INFORMATIONAL);
    }

    /**
     * Queries the user's immunization registry and processes the response.
     * This method is called repeatedly until the user's immunization registry returns data,
     * or until the retry limit is reached.
     */
    private void queryImmunizationRegistry(boolean canUpdate) {
        if (getContext() == null || patientContext == null || patientContext.getUser() == null) {
            return;
        }

        // A caller passing true, such as a user click or a status that is already in progress,
        // resets the poll counter and shows the loading banner. Polling retries pass false, which
        // keeps the counter and the current banner.
        if (canUpdate) {
            retryCount = 0;
            showLoadingState();
        }

        // The cast fixes the response type that onRegistryQueryResponse expects. Errors go to the
        // failed-query banner rather than back to the request prompt.
        WebService<QueryImmunizationRegistryResponse> queryWebService = (WebService<QueryImmunizationRegistryResponse>) InfectionControlWebServiceProvider.getInstance().getRegistryQueryWebService(patientContext, false);
        queryWebService.setCompleteListener(this::onRegistryQueryResponse);
        queryWebService.setErrorListener(this::onRegistryQueryError);
        queryWebService.run();
    }

    private void onRegistryQueryResponse(QueryImmunizationRegistryResponse response) {
        // A null response or a response without query info counts as a failed query.
        if (response == null || response.getQueryInfo() == null) {
            this.showQueryFailedPrompt();
        } else {
            onRegistryQueryUpdate(response.getQueryInfo());
        }
    }


    /**
     * The response body is ignored. Success only hides the banner and moves accessibility focus to
     * the status text.
     */
    private void onRegistrySuccess(QueryImmunizationRegistryResponse response) {
        super.hideInfoBanner();
        primaryText.performAccessibilityAction(AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }

    /**
     * An error from startVaccineQuery's registry request puts the original query prompt back.
     */
    private void onRegistryError(WebServiceFailedException e) {
        showQueryRequestPrompt();
    }

    private void onRegistryQueryError(WebServiceFailedException e) {
        showQueryFailedPrompt();
    }

    private void onRegistryQueryUpdate(QueryInfo info) {
        if (info == null) {
            return;
        }

        // Requires covidStatus to already hold a QueryInfo. Comparing old and new status means
        // focus moves only on a change, so repeated in-progress polls do not pull focus each time.
        RegistryQueryStatus oldStatus = covidStatus.getQueryInfo().getRegistryQueryStatus();
        RegistryQueryStatus newStatus = info.getRegistryQueryStatus();
        boolean shouldFocus = oldStatus != newStatus;
        // The new info is stored before branching so that later polls and clicks read the latest
        // state.
        covidStatus.setQueryInfo(info);

        switch (info.getRegistryQueryStatus()) {
            case InProgress:
                // Polls every 2000 ms through retryRegistrySync, which increments retryCount. For
                // example, after a user-started query, ten in-progress responses schedule retries
                // 1 to 10. When the eleventh response still says in progress, retryCount is 10 and
                // the failed banner is shown, with focus forced onto it.
                if (retryCount < 10) {
                    // The no-argument Handler posts to the Looper of the thread running this
                    // callback.
                    Handler handler = new Handler();
                    handler.postDelayed(this::retryRegistrySync, 2000);
                } else {
                    showQueryFailedPrompt();
                    shouldFocus = true;
                }
                break;
            case CompleteNewData:
                // New data is reported to the listener with a null status. The return skips the
                // focus step.
                if (screeningListener != null) {
                    screeningListener.onStatusUpdate((CovidStatus) null);
                }
                return;
            case CompleteNoData:
            // A status that never started is handled the same way as a completed query with no
            // data.
            case NotStarted:
                showQueryFailedPrompt();
                break;
            default:
                showQueryRequestPrompt();
                break;
        }

        if (shouldFocus) {
            infoBannerTitle.performAccessibilityAction(AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
        }
    }

    /**
     * The learn-more handlers differ only in the flags passed to showLearnMoreSheet: (false, true)
     * here and for recon and failed sync, (false, false) for no data and failed query, and (true,
     * false) for success.
     */
    private void onSyncLearnMoreClick(View v) {
        showLearnMoreSheet(false, true);
    }

    private void onNoDataDetailsClick(View v) {
        showLearnMoreSheet(false, false);
    }

    /**
     * This and the other link handlers call screeningListener without a null check, so they need
     * the listener supplied at construction.
     */
    private void onNoDataRetryClick(View v) {
        screeningListener.openSecondaryLink();
    }

    private void onReconDetailsClick(View v) {
        screeningListener.openSecondaryLink();
    }

    private void onReconEnterClick(View v) {
        screeningListener.openSecondaryLink();

    }

    private void onReconLearnMoreClick(View v) {
        showLearnMoreSheet(false, true);
    }

    /**
     * Falls back to the no-data prompt when any needed state is missing or the stored info allows
     * neither a query nor a sync. Otherwise it restarts a sync with the loading banner.
     */
    private void onSyncRetryClick(View v) {
        if (getContext() == null || patientContext == null || covidStatus == null || covidStatus.getQueryAndSyncInfo() == null){
            showNoDataOrSyncPrompt();
        } else {
            QueryAndSyncInfo info = covidStatus.getQueryAndSyncInfo();
            if(info.canQueryRegistryOrSync()) {
                syncExternalVaccines(true);
            }else {
                showNoDataOrSyncPrompt();
                return;
            }
        }
    }

    private void onSyncRetryClick2(View v) {
        screeningListener.openSecondaryLink();
    }

    private void onFailedSyncDetailsClick(View v) {
        showLearnMoreSheet(false, true);
    }

    private void onFailedQueryClick(View v) {
        screeningListener.openSecondaryLink();
    }

    private void onFailedLearnMoreClick(View v) {
        showLearnMoreSheet(false, false);
    }

    private void onLearnMoreClick(View v) {
        showLearnMoreSheet(true, false);
    }

    private void onStartQueryClick(View v) {
        startVaccineQuery();
    }

    /**
     * The secondary buttons of both query prompts lead to the same request.
     */
    private void onQueryRetryClick(View v) {
        startVaccineQuery();

    }

    /**
     * Requires a stored QueryInfo even on the sync branch. With the sync feature on, a
     * query-and-sync request is sent with true as its first flag and an empty organization list;
     * otherwise a registry query is sent with true.
     */
    private void startVaccineQuery() {
        if (patientContext == null || patientContext.getOrganization() == null || covidStatus == null || covidStatus.getQueryInfo() == null)
            return;
        IPEOrganization org = patientContext.getOrganization();

        if (org.isFeatureAvailable(SupportedFeature.H2G_COVID_VACCINE_SYNC)) {
            WebService<QueryAndSyncExternalCovidVaccinesResponse> queryWebService = (WebService<QueryAndSyncExternalCovidVaccinesResponse>) InfectionControlWebServiceProvider.getInstance()
                    .getQueryAndSyncWebService(patientContext, true, false, false, false, new ArrayList<>(), false);
            // Success only hides the banner. On failure, the banner is picked again from the
            // stored sync info through handleSyncInfo.
            queryWebService.setCompleteListener(this::onExternalSyncSuccess);
            queryWebService.setErrorListener(this::onSyncFailure);
            queryWebService.run();
        } else {
            WebService<QueryImmunizationRegistryResponse> queryWebService = (WebService<QueryImmunizationRegistryResponse>) InfectionControlWebServiceProvider.getInstance().getRegistryQueryWebService(patientContext, true);
            queryWebService.setCompleteListener(this::onRegistrySuccess);
            queryWebService.setErrorListener(this::onRegistryError);
            queryWebService.run();
        }
    }

    private void showSyncSuccess(boolean showLearnMore) {
        // The learn-more button appears only when it is requested and the sync info lists queried
        // organizations. The registry-only path passes false and always gets the plain success
        // banner.
        if (showLearnMore && covidStatus.getQueryAndSyncInfo() != null) {
            QueryAndSyncInfo info = covidStatus.getQueryAndSyncInfo();
            if (info == null || (info.getLastQueriedOrganizations() == null || info.getLastQueriedOrganizations().size() <= 0)) {
                super.showInfoBanner(getContext().getString(R.string.wp_infection_control_success_query_title),
                        getContext().getString(R.string.wp_infection_control_success_query_message),
                        null,
                        null,
                        BannerStyle.SUCCESS);
            } else {
                super.showInfoBanner(getContext().getString(R.string.wp_infection_control_success_query_title),
                        getContext().getString(R.string.wp_infection_control_success_query_message),
                        null,
                        null,
                        getContext().getString(R.string.wp_infection_control_learn_more_button),
                        this::onLearnMoreClick,
                        BannerStyle.SUCCESS);
            }
        } else {
            super.showInfoBanner(getContext().getString(R.string.wp_infection_control_success_query_title),
                    getContext().getString(R.string.wp_infection_control_success_query_message),
                    null,
                    null,
                    BannerStyle.SUCCESS);
        }
        // Moves accessibility focus to the banner title 500 ms after the success banner is shown.
        infoBannerTitle.postDelayed(this::focusBannerForAccessibility, 500);
    }

    /**
     * Picks one of eight banners from three tests: whether the request timed out, whether
     * organizations were last queried, and whether a questionnaire link exists. For example, a
     * timeout with organizations but no link shows the failed-sync title with the failed-query
     * message and only a learn-more button.
     */
    private void showNoDataOrSyncPrompt() {
        Context context = getContext();
        if(covidStatus == null || context == null ) {
            return;
        }
        QueryAndSyncInfo syncInfo = covidStatus.getQueryAndSyncInfo();
        if(syncInfo == null) {
            return;
        }

        // Every enter-details button below needs the questionnaire link. When it is missing, only
        // learn-more buttons can appear.
        boolean missingEpicHttp = StringUtils.isNullOrWhiteSpace(covidStatus.getVaccineQuestionnaireEpichttp());
        String primaryButtonText = context.getString(R.string.wp_infection_control_enter_vaccine_details_button_text);
        List<?> organizations = syncInfo != null ? syncInfo.getLastQueriedOrganizations() : null;
        boolean hasOrganizations = !(organizations == null || organizations.size() <= 0);
        String secondaryButtonText = context.getString(R.string.wp_infection_control_learn_more_button);
        // On a timeout the titles use failed wording; the else branch uses no-data wording.
        if (syncInfo.queryAndSyncTimedOut()) { //timed out
            if (hasOrganizations) {
                if (!missingEpicHttp) {
                    super.showInfoBanner(context.getString(R.string.wp_infection_control_failed_sync_title),
                            context.getString(R.string.wp_infection_control_failed_sync_try_again_or_enter_details),
                            primaryButtonText,
                            this::onFailedQueryClick,
                            secondaryButtonText,
                            this::onFailedSyncDetailsClick,
                            BannerStyle.INFORMATIONAL);
                } else {
                    super.showInfoBanner(context.getString(R.string.wp_infection_control_failed_sync_title),
                            context.getString(R.string.wp_infection_control_failed_query_message),
                            null,
                            null,
                            secondaryButtonText,
                            this::onFailedLearnMoreClick,
                            BannerStyle.INFORMATIONAL);
                }
            } else {
                // With no organizations on a timeout, there is at most one button, which opens the
                // secondary link.
                if(!missingEpicHttp) {
                    super.showInfoBanner(context.getString(R.string.wp_infection_control_failed_query_title),
                            context.getString(R.string.wp_infection_control_failed_sync_try_again_or_enter_details),
                            primaryButtonText,
                            this::onSyncRetryClick2,
                            null,
                            null,
                            BannerStyle.INFORMATIONAL);
                } else {
                    super.showInfoBanner(context.getString(R.string.wp_infection_control_failed_query_title),
                            context.getString(R.string.wp_infection_control_failed_query_message),
                            null,
                            null,
                            null,
                            null,
                            BannerStyle.INFORMATIONAL);
                }
            }

        } else {
            // When the request did not time out, the same organization and link tests choose
            // between the no-data sync and no-data query titles.
            if (hasOrganizations) {
                if(!missingEpicHttp) {
                    super.showInfoBanner(context.getString(R.string.wp_infection_control_no_data_sync_title),
                            context.getString(R.string.wp_infection_control_no_data_sync_enter_details),
                            primaryButtonText,
                            this::onDetailsClick,
                            secondaryButtonText,
                            this::onSyncLearnMoreClick,
                            BannerStyle.INFORMATIONAL);
                } else {
                    super.showInfoBanner(context.getString(R.string.wp_infection_control_no_data_sync_title),
                            context.getString(R.string.wp_infection_control_no_data_sync_contact_provider),
                            null,
                            null,
                            secondaryButtonText,
                            this::onNoDataDetailsClick,
                            BannerStyle.INFORMATIONAL);
                }
            } else {
                if(!missingEpicHttp) {
                    super.showInfoBanner(context.getString(R.string.wp_infection_control_no_data_query_title),
                            context.getString(R.string.wp_infection_control_no_data_sync_enter_details),
                            primaryButtonText,
                            this::onNoDataRetryClick,
                            null,
                            null,
                            BannerStyle.INFORMATIONAL);
                } else {
                    super.showInfoBanner(context.getString(R.string.wp_infection_control_no_data_query_title),
                            context.getString(R.string.wp_infection_control_no_data_sync_contact_provider),
                            null,
                            null,
                            null,
                            null,
                            BannerStyle.INFORMATIONAL);
                }
            }
        }
    }

    /**
     * Does nothing unless the info allows an update banner. Query and sync together give the
     * combined message. Query alone gives the sync message for an external status organization, or
     * the plain registry prompt otherwise. No query gives the sync message.
     */
    private void handleSyncInfo(QueryAndSyncInfo syncInfo) {
        if (covidStatus == null || syncInfo == null) {
            return;
        }

        if (!syncInfo.canShowUpdateBanner()) {
            return;
        }

        if (syncInfo.canQueryRegistry() && syncInfo.canSyncH2GVaccines()) {
            showQueryAndSyncPrompt(true);
            return;
        } else if (syncInfo.canQueryRegistry()) {
            // Requires covidStatus to carry vaccine status organization info whenever a registry
            // query is allowed.
            if (covidStatus.getVaccineStatusOrganizationInfo().isExternal()) {
                showQueryAndSyncPrompt(false);
                return;
            }
            showQueryRequestPrompt();
            return;
        }

        showQueryAndSyncPrompt(false);
    }

    /**
     * The flag only switches the message text. The primary button retries a sync through
     * onSyncRetryClick, and the secondary button starts a fresh request through onStartQueryClick.
     */
    private void showQueryAndSyncPrompt(boolean isQueryIncluded) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        String message;

        if (isQueryIncluded) {
            message = context.getString(R.string.wp_infection_control_default_query_and_sync_message);
        } else {
            message = context.getString(R.string.wp_infection_control_default_sync_message);
        }

        super.showInfoBanner(context.getString(R.string.wp_infection_control_default_query_title),
                message,
                context.getString(R.string.wp_infection_control_query_primary_button_text),
                this::onSyncRetryClick,
                context.getString(R.string.wp_infection_control_query_secondary_button_text),
                this::onStartQueryClick,
                BannerStyle.INFORMATIONAL);
    }

    private void onDetailsClick(View v) {
        screeningListener.openSecondaryLink();
    }

    /**
     * Shows the loading banner used while a user-started query or sync is running. The trailing
     * true is passed as a fixed argument to showInfoBanner.
     */
    private void showLoadingState() {
        super.showInfoBanner(getContext().getString(R.string.wp_infection_control_loading_query_title),
                getContext().getString(R.string.wp_infection_control_loading_query_message),
                null,
                null,
                BannerStyle.INFORMATIONAL,
                true);
    }

    private void syncExternalVaccines(boolean canUpdate) {
        // The sync request is built from the stored QueryAndSyncInfo, so the method returns
        // without a request if that info is absent.
        if(getContext() == null || patientContext == null || patientContext.getUser() == null || covidStatus == null || covidStatus.getQueryAndSyncInfo() == null)
            return;

        // Same counter rule as queryImmunizationRegistry: true starts a fresh run with the loading
        // banner, and false continues polling.
        if(canUpdate) {
            retryCount = 0;
            showLoadingState();
        }
        QueryAndSyncInfo queryAndSyncInfo = covidStatus.getQueryAndSyncInfo();
        // The sync and query capabilities come from the current info, along with canUpdate and the
        // organizations with sync enabled or disabled.
        WebService<QueryAndSyncExternalCovidVaccinesResponse> syncWebService = (WebService<QueryAndSyncExternalCovidVaccinesResponse>) InfectionControlWebServiceProvider.getInstance().getQueryAndSyncWebService(patientContext, false, queryAndSyncInfo.canSyncH2GVaccines(),
                queryAndSyncInfo.canQueryRegistry(), canUpdate, covidStatus.getVaccineSyncEnabledOrganizations(), covidStatus.hasVaccineSyncDisabledOrganizations());
        syncWebService.setCompleteListener(this::onExternalSyncResponse);
        syncWebService.setErrorListener(this::onSyncError);
        syncWebService.run();

    }

    private void onExternalSyncResponse(QueryAndSyncExternalCovidVaccinesResponse response) {
        // A response without sync info is treated like a failure and shows the no-data prompt.
        if(response == null || response.getQueryAndSyncInfo() == null) {
            if(covidStatus != null) {
                showNoDataOrSyncPrompt();
            }
        } else {
            onSyncQueryUpdate(response.getQueryAndSyncInfo());
        }
    }

    private void onSyncError(WebServiceFailedException e) {
        if (covidStatus != null) {
            showNoDataOrSyncPrompt();
        }
    }

    private void onExternalSyncSuccess(QueryAndSyncExternalCovidVaccinesResponse response) {
        super.hideInfoBanner();
        primaryText.performAccessibilityAction(AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);

    }

    /**
     * Used for errors from startVaccineQuery's sync request. The prompt is chosen again from the
     * stored info rather than showing a fixed error.
     */
    private void onSyncFailure(WebServiceFailedException e) {
        if (covidStatus != null) {
            handleSyncInfo(covidStatus.getQueryAndSyncInfo());
        }
    }

    /**
     * Follows the same pattern as onRegistryQueryUpdate but polls every 3000 ms through
     * retryRegistryQuery. Its default case defers to handleSyncInfo.
     */
    private void onSyncQueryUpdate(QueryAndSyncInfo info) {
        if (info == null) {
            return;
        }

        // Requires a stored QueryAndSyncInfo. syncExternalVaccines checks this before sending, so
        // its responses always meet the rule.
        RegistryQueryStatus oldStatus = covidStatus.getQueryAndSyncInfo().getQueryAndSyncStatus();
        RegistryQueryStatus newStatus = info.getQueryAndSyncStatus();
        boolean shouldFocus = oldStatus != newStatus;
        covidStatus.setQueryAndSyncInfo(info);

        switch (info.getQueryAndSyncStatus()) {
            case InProgress:
                // At 3000 ms per retry, ten retries add about 30 seconds of waiting before the
                // no-data prompt appears.
                if(retryCount < 10) {
                    Handler handler = new Handler();
                    handler.postDelayed(this::retryRegistryQuery, 3000);
                }else{
                    showNoDataOrSyncPrompt();
                    shouldFocus = true;
                }
                break;
            case CompleteNewData:
                if (screeningListener != null) {
                    screeningListener.onStatusUpdate((CovidStatus) null);
                }
                return;
            case CompleteNoData:
            case NotStarted:
                showNoDataOrSyncPrompt();
                break;
            default:
                this.handleSyncInfo(info);
                break;
        }

        if (shouldFocus) {
            infoBannerTitle.performAccessibilityAction(AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
        }
    }

    /**
     * Increments the counter and drives the sync path. retryRegistrySync below drives the
     * registry-query path in the same way.
     */
    private void retryRegistryQuery() {
        retryCount++;
        syncExternalVaccines(false);
    }

    private void retryRegistrySync(){
        retryCount++;
        queryImmunizationRegistry(false);
    }

    /**
     * The view argument is not used. The sheet is removed in its own fragment transaction.
     */
    private static void dismissLearnMoreSheet(FragmentManager fragmentManager, VaccineSyncLearnMoreBottomSheet sheet, View v) {
        fragmentManager.beginTransaction().remove(sheet).commit();
    }

    private void showLearnMoreSheet(boolean showQuery, boolean showSync) {
        // Nothing is shown unless the context is a FragmentActivity, because the sheet needs its
        // support FragmentManager.
        if (getContext() instanceof FragmentActivity && patientContext != null && covidStatus != null) {
            FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
            VaccineSyncLearnMoreBottomSheet sheet = VaccineSyncLearnMoreBottomSheet.newInstance(patientContext, covidStatus, showQuery, showSync);
            // The sheet's own learn-more click dismisses it through the same FragmentManager.
            sheet.setLearnMoreClickListener(v -> dismissLearnMoreSheet(fragmentManager, sheet, v));
            sheet.show(fragmentManager, "covidVaccineSyncLearnMoreBottomSheet");
        }
    }

    private void focusBannerForAccessibility() {
        infoBannerTitle.performAccessibilityAction(AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }

    private void updateQueryState() {

        // Query banners are skipped when layout transitions are suppressed or the organization
        // lacks the registry-query feature.
        if (suppressLayoutTransition || patientContext == null) {
            return;
        }

        IPEOrganization org = patientContext.getOrganization();
        if (org == null || !org.isFeatureAvailable(SupportedFeature.COVID_REGISTRY_QUERY) || covidStatus == null) {
            return;
        }

        boolean canSync = org.isFeatureAvailable(SupportedFeature.H2G_COVID_VACCINE_SYNC);
        QueryInfo queryInfo = covidStatus.getQueryInfo();
        QueryAndSyncInfo syncInfo = covidStatus.getQueryAndSyncInfo();
        boolean syncReady = false;
        // With the sync feature, only the sync info can make a banner ready. Without it, only the
        // query info can, so at most one of these two flags is true.
        if (canSync) {
            if (syncInfo != null && syncInfo.canShowUpdateBanner()) {
                syncReady = true;
            }
        }

        boolean queryReady = false;
        if (!canSync && queryInfo != null && queryInfo.canShowQueryBanner()) {
            queryReady = true;
        }

        if (!syncReady && !queryReady) {
            return;
        }

        // Precedence runs: submitted request, then pending update, then silence when any vaccine
        // is flagged or an external one was discarded, and only then the status-specific banner.
        if (requestSubmitted) {
            showRequestSubmitted();
            return;
        }

        if (covidStatus.hasPendingPatientUpdate()) {
            showRequestPending();
            return;
        }

        if (covidStatus.hasAnyVaccineFlagged() || hasExternalVaccine) {
            return;
        }

        // Reaching this point with canSync means syncReady was true, so syncInfo is not null here.
        if (canSync) {
            switch (syncInfo.getQueryAndSyncStatus()) {
                case CompleteNewData:
                    showSyncSuccess(true);
                    break;
                case InProgress:
                    // A sync already in progress when the row loads resumes polling as a fresh
                    // run, with the counter reset and the loading banner shown.
                    syncExternalVaccines(true);
                    break;
                case CompleteNoData:
                    showNoDataOrSyncPrompt();
                    break;
                case Disabled:
                    showReconPrompt();
                    break;
                default:
                    handleSyncInfo(syncInfo);
                    break;
            }
        } else {
            // This branch runs only when queryReady was true, which guarantees a non-null
            // QueryInfo.
            switch (covidStatus.getQueryInfo().getRegistryQueryStatus()) {
                case CompleteNewData:
                    showSyncSuccess(false);
                    break;
                case InProgress:
                    queryImmunizationRegistry(true);
                    break;
                case CompleteNoData:
                    showQueryFailedPrompt();
                    break;
                case Disabled:
                    showReconPrompt();
                    break;
                default:
                    showQueryRequestPrompt();
                    break;
            }
        }
    }

    /**
     * Performs the same accessibility-focus action as focusBannerForAccessibility, scheduled by
     * showRequestSubmitted.
     */
    private void refocusBanner() {
        infoBannerTitle.performAccessibilityAction(AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }

}
