/*
 * Turns COVID test and vaccine statuses into localized display text from string and plural
 * resources. getTestTimeSummary builds a two-line text: the label from getTestingStatusText, then
 * how long ago the latest result was. getTestingStatusText delegates to getTestingStatusLabel with
 * the out-of-date flag off. getVaccineStatusText picks its text from the vaccine status and the
 * dose count. Every method needs a Context to reach resources.
 */
package com.brivitra.patientengagement.infectioncontrol.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;

/**
 * Class used across the COVID module to return display-ready CovidStatus details.
 */

public class CovidStatusFormatter {

    /**
     * Returns the testing status text followed by how long ago the result was.
     * @param statusString Whether there was a positive/negative/etc result.
     * @param mostRecentResult The most recent test result, may be null.
     */
    public static String getTestTimeSummary(Context context, CovidTestingStatus statusString, CovidTestResult mostRecentResult) {
        String formattedStatus = getTestingStatusText(context, statusString);

        // A null result yields an empty string, which turns the hours form off below.
        String timeAgoValue = mostRecentResult!= null ? mostRecentResult.getStatusHoursAgo() : "";

        boolean showHoursAgo = !StringUtils.isNullOrWhiteSpace(timeAgoValue);

        int strId;
        int hours = 0;
        try {
            if (showHoursAgo) {
                // Whitespace is not trimmed first, so a value such as " 5" passes the blank check
                // but throws here and falls back to days. A value of "5" gives 5 hours.
                hours = Integer.parseInt(timeAgoValue);
            }

        } catch (NumberFormatException e) {
            // If the string value doesn't correspond to an integer value, just show the days-ago format.
            showHoursAgo = false;
        }

        String infoText;
        if (showHoursAgo) {
            // Hours-ago format
            strId = R.plurals.wp_infection_control_covid_test_status_hoursago;
            // The hour count both selects the plural form and fills the format argument, e.g. 1
            // picks the singular entry.
            infoText = context.getResources().getQuantityString(strId, hours, hours);
        } else {
            // Otherwise, use the day format
            int days = mostRecentResult != null ? DateUtil.getDaysSinceDate(mostRecentResult.getResultDate()) : 0;
            // A result date in the future gives a negative count, which is clamped to 0. With no
            // result the count is already 0.
            days = days<0 ?0:days;
            strId = R.plurals.wp_infection_control_covid_test_status_daysago;
            infoText = context.getResources().getQuantityString(strId, days, days);
        }

        // The status label forms the first line and the age text the second.
        return TextUtils.join("\n",new String[] {
                formattedStatus,
                infoText
        });
    }

    public static String getTestingStatusText(Context context, CovidTestingStatus statusString) {
        // Passing false keeps the normal Detected and NotDetected labels.
        return getTestingStatusLabel(context,statusString,false);
    }

    public static String getTestingStatusLabel(Context context, CovidTestingStatus statusString, boolean outOfDatePositiveTest) {

        // Switching on a null status throws NullPointerException. The flag only affects Detected
        // and NotDetected, which both get the same old-test text; Pending ignores it.
        switch (statusString) {
            case Detected:
                if(outOfDatePositiveTest){
                    return context.getString(R.string.wp_infection_control_covid_test_status_tested_but_old_widget_text);
                }else{
                    return context.getString(R.string.wp_infection_control_covid_test_status_detected);
                }
            case NotDetected:
                if(outOfDatePositiveTest){
                    return context.getString(R.string.wp_infection_control_covid_test_status_tested_but_old_widget_text);
                }else{
                    return context.getString(R.string.wp_infection_control_covid_test_status_not_detected);
                }
            case Pending:
                return context.getString(R.string.wp_infection_control_covid_test_status_pending);

            // Every other constant falls back to the unknown label.
            default:
                return context.getString(R.string.wp_infection_control_covid_test_status_unknown);
        }
    }

    public static String getVaccineStatusText(Context context, CovidVaccineStatus vaccineStatusString, int vaccineDoseCount, boolean isPreloginStatus) {
        String statusTextFormatted = null;
        int stringId;
        // A null status throws NullPointerException at this switch.
        switch (vaccineStatusString) {
            case NotStarted:
                statusTextFormatted = context.getString(R.string.wp_infection_control_covid_vaccine_status_not_started);
                break;
            case InProgress:
            // InProgress and Completed share the same dose-count text. Only the prelogin flag
            // changes which plural resource is used.
            case Completed:
                //Could be the prelogin version or the normal (non-prelogin) version
                if (isPreloginStatus) {
                    stringId = R.plurals.wp_infection_control_covid_vaccine_status_completed_doses_prelogin;
                } else {
                    stringId = R.plurals.wp_infection_control_covid_vaccine_status_completed_doses;
                }
                // The dose count selects the plural form, and its string form fills the
                // placeholder. For example, 2 gives the plural entry showing "2".
                statusTextFormatted = context.getResources().getQuantityString(stringId, vaccineDoseCount, String.valueOf(vaccineDoseCount));
                break;
            case Unknown:
                statusTextFormatted = context.getString(R.string.wp_infection_control_covid_vaccine_status_unknown);
                break;
            // Any constant not listed above returns null, so callers must handle a null string.
            default:
                statusTextFormatted = null;
                break;
        }
        return statusTextFormatted;
    }
}
