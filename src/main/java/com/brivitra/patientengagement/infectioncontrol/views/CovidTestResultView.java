/*
 * Turns a COVID test result into one status row with the test-result icon and the result date as
 * subtext. Unknown and pending results hide the row. A detected result is tinted with the alert
 * color, and a not-detected result keeps the row's current colors.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.view.View;

import androidx.annotation.ColorInt;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.utilities.BannerUtils;

public class CovidTestResultView extends CovidStatusRowView {

    public CovidTestResultView(Context context) {
        super(context);
    }

    public void setResult(CovidTestResult result) {
        String statusText = null;
        Integer icon = null;
        @ColorInt Integer tintColor = null;

        icon = R.drawable.status_test_result;

        switch (result.getStatus()) {
            case Unknown:
            case Pending:
                // Returns before bindStatus, so an unknown or pending result binds no text, date
                // or icon.
                getRootView().setVisibility(View.GONE);
                return;
            case Detected:
                statusText = getResources().getString(R.string.wp_infection_control_covid_hx_test_detected);
                tintColor = BannerUtils.alertColor;
                break;
            case NotDetected:
                statusText = getResources().getString(R.string.wp_infection_control_covid_hx_test_not_detected);
                break;
        }

        String dateText = DateUtil.getDateString(result.getResultDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        bindStatus(statusText, dateText, icon, tintColor);
    }
}
