/*
 * Turns a past COVID screening into one status row. The screening's status picks the row text and
 * whether the row is tinted with the alert color. The answer date becomes the subtext, and the
 * inherited bindStatus draws the row. A not-screened entry hides the row instead. Scored risk
 * levels take their text from the organization's custom strings, while the positive-test and
 * non-scored outcomes use fixed string resources.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;

import androidx.annotation.ColorInt;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;
import com.brivitra.patientengagement.infectioncontrol.utilities.BannerUtils;

public class CovidPreviousScreeningView extends CovidStatusRowView {

    public CovidPreviousScreeningView(Context context) {
        super(context);
    }

    /**
     * Every shown case uses the clipboard icon. Only the high risk, medium risk, positive test and
     * error outcomes set the alert tint. The other outcomes keep whatever text color and icon
     * filter the row already has, because bindStatus leaves both untouched for a null tint.
     */
    public void setScreening(CovidPreviousScreening screening) {
        String statusText = null;
        Integer icon = null;
        @ColorInt Integer tintColor = null;

        icon = R.drawable.clipboard_with_check;

        switch (screening.getStatus()) {
            case NotScreened:
                // Sets the view returned by getRootView() to GONE and returns before bindStatus,
                // so no text, date or icon is bound for an unscreened entry.
                getRootView().setVisibility(GONE);
                return;
            case ScreenedHighRisk:
                statusText = ContextProvider.get().getContext().getOrganization().getCustomString(
                        getContext(), IPEOrganization.OrganizationCustomString.COVID_PAST_SCREENING_STATUS_HIGH_RISK);
                tintColor = BannerUtils.alertColor;
                break;
            case ScreenedMediumRisk:
                statusText = ContextProvider.get().getContext().getOrganization().getCustomString(
                        getContext(), IPEOrganization.OrganizationCustomString.COVID_PAST_SCREENING_STATUS_MEDIUM_RISK);
                tintColor = BannerUtils.alertColor;
                break;
            case ScreenedLowRisk:
                statusText = ContextProvider.get().getContext().getOrganization().getCustomString(
                        getContext(), IPEOrganization.OrganizationCustomString.COVID_PAST_SCREENING_STATUS_LOW_RISK);
                icon = R.drawable.clipboard_with_check;
                break;
            case ScreenedPositiveTest:
                statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_positive_test);
                tintColor = BannerUtils.alertColor;
                break;
            case ScreenedNoScore:
                // Non-scored screenings report what the patient answered instead of a risk level.
                // A non-scored status not listed here leaves statusText null, and bindStatus then
                // sets null primary text.
                switch(screening.getNonScoredStatus()) {
                    case ScreenedError:
                        statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_no_score);
                        tintColor = BannerUtils.alertColor;
                        break;
                    case ScreenedNoSymptomsOrExposure:
                        statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_non_scored_nothing_reported);
                        break;
                    case ScreenedSymptoms:
                        statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_non_scored_symptoms_reported);
                        break;
                    case ScreenedExposure:
                        statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_non_scored_exposure_reported);
                        break;
                    case ScreenedSymptomsAndExposure:
                        statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_non_scored_symptoms_and_exposure_reported);
                        break;
                    case ScreenedNoRiskQuestions:
                        statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_non_scored_no_risk_questions);
                        break;
                }
                break;
        }

        // The answer date is formatted in the medium month, day and year style and becomes the
        // subtext, which bindStatus hides when the formatted string is null or whitespace.
        String dateText = DateUtil.getDateString(screening.getAnswerDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        bindStatus(statusText, dateText, icon, tintColor);
    }
}
