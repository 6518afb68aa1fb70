/*
 * Turns a CovidStatus into the content of a collapsible screening row built on
 * CovidStatusDetailRow. bindStatus stores the theme and chooses headline text, subtext, icon and
 * an optional alert color from the screening status. It then builds a CovidPreviousScreeningsView
 * as the expandable section before handing the texts to setRowContent. Non-scored screenings take
 * a separate path, bindNoScoreStatus, which resolves an emergency phone number and formats the
 * matching message. Headlines for screened states end with an hours-ago phrase from
 * getHoursAgoText.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;
import com.brivitra.patientengagement.infectioncontrol.models.CovidQuestionnaireScreenStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidQuestionnaireScreenStatusNoScore;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.BannerUtils;

import java.util.List;

public class CovidScreeningStatusRow extends CovidStatusDetailRow {

    /**
     * Drawable ids for the row icon: the plain clipboard marks the not-screened branch, and the
     * checked one every screened state.
     */
    private int clipboardIcon = R.drawable.clipboard;
    private int clipboardWithCheckIcon = R.drawable.clipboard_with_check;

    public CovidScreeningStatusRow(
            Context context,
            PatientContext patientContext,
            CovidStatusListener screeningListener,
            boolean suppressLayoutTransition) {
        super(context, patientContext, screeningListener, suppressLayoutTransition);
    }

    /**
     * The theme must be stored first because setHistorySubtext skips building the history view
     * while the theme field is null. A null theme is ignored by setTheme and leaves any earlier
     * theme in place.
     */
    public void bindStatus(CovidStatus status, IPETheme theme) {
        super.setTheme(theme);

        String primaryText;
        String subtext = "";
        // These defaults cover every screened case; only the not-screened branch switches to the
        // plain clipboard and may clear hasLastScreening.
        int icon = clipboardWithCheckIcon;
        boolean hasLastScreening = true;
        Integer fontColor = null;
        switch (status.getScreeningStatus()) {
            case ScreenedLowRisk:
                // Joins the organization's custom label and the hours-ago phrase with a single
                // space; the subtext is the description carried by the status.
                primaryText = TextUtils.join(" ", new String[] {
                        ContextProvider.get().getContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_LOW_RISK),
                        getHoursAgoText(status.getScreeningAnswerHoursAgo())
                } );
                subtext = status.getScreeningStatusDescription();
                break;
            case ScreenedMediumRisk:
                primaryText = TextUtils.join(" ", new String[] {
                        ContextProvider.get().getContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_MEDIUM_RISK),
                        getHoursAgoText(status.getScreeningAnswerHoursAgo())
                } );
                subtext = status.getScreeningStatusDescription();
                // Medium risk, high risk, positive test and the no-score error state color the
                // headline and icon with BannerUtils.alertColor. Low risk keeps the default color
                // by leaving fontColor null.
                fontColor = BannerUtils.alertColor;
                break;
            case ScreenedHighRisk:
                primaryText = TextUtils.join(" ", new String[] {
                        ContextProvider.get().getContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_HIGH_RISK),
                        getHoursAgoText(status.getScreeningAnswerHoursAgo())
                } );
                subtext = status.getScreeningStatusDescription();
                fontColor = BannerUtils.alertColor;
                break;
            case ScreenedPositiveTest:
                // Unlike the risk levels, the positive-test headline and subtext come from app
                // string resources rather than from organization custom strings or the status
                // description.
                primaryText = TextUtils.join(" ", new String[]{
                        getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_positive_test),
                        getHoursAgoText(status.getScreeningAnswerHoursAgo())
                });
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_positive_test_subtext);
                fontColor = BannerUtils.alertColor;
                break;
            case ScreenedNoScore:
                // Non-scored results are handled entirely by bindNoScoreStatus, which sets the
                // history and row content itself; the return keeps the shared tail below from
                // running a second time.
                bindNoScoreStatus(
                        status.getNonScoredScreeningStatus(),
                        status.getScreeningAnswerHoursAgo(),
                        status.getEmergencyPhoneNumber(),
                        status.getPreviousScreeningSubmissions(),
                        suppressLayoutTransition);
                return;
            case NotScreened:
            default:
                primaryText = getContext().getString(R.string.wp_infection_control_covid_screening_status_not_screened);
                subtext = getContext().getString(R.string.wp_infection_control_covid_screening_status_not_screened_subtext_with_org, status.getOrganizationName());
                icon = clipboardIcon;
                // This is false for NotScreened. A status that reaches the default branch without
                // being NotScreened still counts as having a last screening.
                hasLastScreening = status.getScreeningStatus() != CovidQuestionnaireScreenStatus.NotScreened;
        }

        // When a history view is built, setCustomSubtext hides the simple subtext, so this subtext
        // string is shown only as the summary line inside the history view.
        setHistorySubtext(status.getPreviousScreeningSubmissions(), subtext, hasLastScreening, suppressLayoutTransition);
        super.setRowContent(primaryText, subtext, icon, fontColor);
    }

    /**
     * Does nothing when no theme has been stored, or when there is no last screening and no
     * previous submissions; in those cases the row's simple subtext stays in place. screenings is
     * only checked when hasLastScreening is false. Example: NotScreened with an empty list builds
     * nothing, while NotScreened with two earlier submissions builds a view listing both.
     */
    private void setHistorySubtext(List<CovidPreviousScreening> screenings, String status, boolean hasLastScreening, boolean suppressLayoutTransition) {
        if (theme == null || (!hasLastScreening && screenings.isEmpty())) {
            return;
        }

        // Passes this row's listener along, so taps inside the history view reach the same
        // CovidStatusListener.
        CovidPreviousScreeningsView historySubtextView = new CovidPreviousScreeningsView(getContext(), screeningListener);
        historySubtextView.setScreenings(screenings, status, hasLastScreening, theme, suppressLayoutTransition);
        super.setCustomSubtext(historySubtextView);
    }

    /**
     * Zero uses its own string because getQuantityString chooses a form by the locale's plural
     * rules, which in many languages have no separate zero form. Other values pass hoursAgo both
     * as the quantity and as the format argument, so 3 selects the plural form for 3 and fills in
     * 3.
     */
    private String getHoursAgoText(int hoursAgo) {
        if (hoursAgo == 0) {
            // 0 Hours ago
            return getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_zero_hours_ago);
        }
        return getResources().getQuantityString(R.plurals.wp_infection_control_covid_screening_status_screened_hours_ago, hoursAgo, hoursAgo);
    }

    /**
     * The history view is always asked for with hasLastScreening true, so it is built whenever a
     * theme is stored, even with an empty submissions list.
     */
    private void bindNoScoreStatus(
            CovidQuestionnaireScreenStatusNoScore status,
            int hoursAgo,
            String emergencyPhoneNumber,
            List<CovidPreviousScreening> screenings,
            boolean suppressLayoutTransition) {
        String primaryText;
        String subtext;
        int iconId = clipboardWithCheckIcon;
        Integer fontColor = null;
        // The organization's custom emergency number takes precedence; the number carried by the
        // status is used only when the custom string is null or whitespace.
        String emergencyPhone = ContextProvider.get().getContext().getOrganization()
                .getCustomString(getContext(), IPEOrganization.OrganizationCustomString.EMERGENCY_PHONE_NUMBER);
        if (StringUtils.isNullOrWhiteSpace(emergencyPhone)) {
            emergencyPhone = emergencyPhoneNumber;
        }
        switch (status) {
            case ScreenedSymptoms:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_reported);
                // The symptom and exposure messages insert the resolved phone number through
                // StringUtils.getBidiStringFromResources instead of a plain format call.
                subtext = StringUtils.getBidiStringFromResources(
                        getContext(),
                        R.string.wp_infection_control_covid_screening_non_scored_symptoms_reported_subtext,
                        new Object[]{ emergencyPhone });
                break;
            case ScreenedExposure:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_exposure_reported);
                subtext = StringUtils.getBidiStringFromResources(
                        getContext(),
                        R.string.wp_infection_control_covid_screening_non_scored_exposure_reported_subtext,
                        new Object[]{ emergencyPhone });
                break;
            case ScreenedError:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_no_score);
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_no_score_subtext);
                fontColor = BannerUtils.alertColor;
                break;
            case ScreenedSymptomsAndExposure:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_and_exposure_reported);
                subtext = StringUtils.getBidiStringFromResources(
                    getContext(),
                    R.string.wp_infection_control_covid_screening_non_scored_symptoms_and_exposure_reported_subtext,
                        new Object[]{ emergencyPhone });
                break;
            case ScreenedNoSymptomsOrExposure:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_nothing_reported);
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_nothing_reported_subtext);
                break;
            // Any other non-scored value falls back to the no-risk-questions message, whose
            // subtext is formatted with the links header string.
            default:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_no_risk_questions);
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_no_risk_questions_subtext, getResources().getString(R.string.wp_infection_control_covid_links_header));
                break;
        }

        // Every non-scored headline gets the hours-ago phrase appended after one space, the same
        // way as in the scored cases.
        primaryText = TextUtils.join(" ", new String[] { primaryText, getHoursAgoText(hoursAgo) });
        setHistorySubtext(screenings, subtext, true, suppressLayoutTransition);
        super.setRowContent(primaryText, subtext, iconId, fontColor);
    }
}
