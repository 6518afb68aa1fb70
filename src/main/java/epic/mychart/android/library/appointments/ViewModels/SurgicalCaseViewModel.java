/*
 * Turns a SurgicalCase into a section header, one CaseProcedureViewModel per procedure and an
 * optional instructions notice, all built in the constructor. The header text is computed each
 * time it is resolved with a Context. It picks a plural title resource by procedure count and by
 * whether the case has a fuzzy AM/PM time of day, an exact surgery time or no time. A title that
 * shows a time gets the selected zone's name added when that zone differs from the default
 * TimeZone.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.text.format.DateFormat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.appointments.Models.SurgicalProcedure;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SurgicalCaseViewModel {
    private SectionHeaderViewModel title;
    /**
     * Stays null unless the case has surgical instructions.
     */
    private AppointmentInstructionsViewModel notice;
    private List procedures;

    public SectionHeaderViewModel getTitle() {
        return title;
    }

    public void setTitle(SectionHeaderViewModel title) {
        this.title = title;
    }

    public void setProcedures(List procedures) { this.procedures = procedures; }

    public void setNotice(AppointmentInstructionsViewModel notice) {
        this.notice = notice;
    }

    public SurgicalCaseViewModel(final SurgicalCase surgicalCase, final TimeZone userSelectedTimeZone) {

        // The provider runs on every resolve, so the title follows the Context's current 24-hour
        // setting and resources.
        DisplayText header = new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
            @Override
            public String provide(Context context) {
                String timeOfDay = surgicalCase.getTimeOfDay();
                String time = "";
                // Without a date the header resolves to an empty string, whatever the time fields
                // hold.
                Date date = surgicalCase.getDate();
                if (date != null) {
                    String formattedDate = DateUtil.formatDateOfType(context, date, DateUtil.DateFormatType.FULL_WITHOUT_TIME_OR_YEAR);

                    // A non-empty time of day takes priority over the exact surgery time.
                    boolean hasFuzzyTime = !timeOfDay.isEmpty();

                    if (hasFuzzyTime) {
                        // Upper-casing makes the match case-insensitive, and AM is tested first.
                        // For example, "morning am" becomes "MORNING AM" and gives time "AM". A
                        // time of day with neither token leaves time empty, which selects the
                        // no-time title.
                        timeOfDay = timeOfDay.toUpperCase();
                        if (timeOfDay.contains("AM")) {
                            time = "AM";
                        } else if (timeOfDay.contains("PM")){
                            time = "PM";
                        }

                    } else if (!TextUtil.isEmpty(surgicalCase.getSurgeryTime())) {
                        // The exact time is used only when a surgery time string exists. It is
                        // formatted from the case date in the user-selected zone, in 24-hour or
                        // 12-hour form according to the device setting.
                        boolean is24Hour = DateFormat.is24HourFormat(context);
                        DateUtil.DateFormatType formatType = is24Hour ? DateUtil.DateFormatType.TIME_24 : DateUtil.DateFormatType.TIME;
                        time = DateUtil.formatDateInZone(context, date, formatType, userSelectedTimeZone);
                    }

                    // Procedure count picks the plural form; a null procedure list counts as zero.
                    int count = surgicalCase.getProcedures() == null ? 0 : surgicalCase.getProcedures().size();

                    String title;
                    // Title shapes are: no time, fuzzy time in 24-hour style, fuzzy time in
                    // 12-hour style, and full date plus formatted time.
                    if (time.isEmpty()) {
                        title = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_none, count, formattedDate);
                    } else if (hasFuzzyTime){
                        // AM and PM each have a 24-hour and a 12-hour string, chosen by the device
                        // clock setting.
                        if (DateFormat.is24HourFormat(context)) {
                            if (time.equals("AM")) {
                                title = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_fuzzy_24Hour_AM, count, formattedDate);
                            } else if (time.equals("PM")){
                                title = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_fuzzy_24Hour_PM, count, formattedDate);
                            } else {
                                title = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_none,count, formattedDate);
                            }
                        } else {
                            if (time.equals("AM")) {
                                title = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_fuzzy_12Hour_AM, count, formattedDate);
                            } else if (time.equals("PM")){
                                title = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_fuzzy_12Hour_PM, count, formattedDate);
                            } else {
                                title = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_none,count, formattedDate);
                            }
                        }

                    } else {
                        title = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_full, count, formattedDate, time);
                    }

                    // For example, when the default zone equals the selected one nothing is
                    // appended. A blank zone name is also skipped.
                    if (!time.isEmpty() && !TimeZone.getDefault().equals(userSelectedTimeZone)) {
                        // Append the time zone name when it differs from the device's time zone
                        String timeZoneText = AppointmentService.getTimeZoneName(userSelectedTimeZone, date);
                        if (!TextUtil.isEmpty(timeZoneText)) {
                            // Wraps the whole title and the zone name in one format string.
                            title = context.getString(R.string.wp_futureappointmenttime_timetimezone, title, timeZoneText);
                        }
                    }

                    return title;
                }

                // Return emptyString if there is no Date
                return "";
            }
        });

        setTitle(new SectionHeaderViewModel(header));

        // Procedures keep the case's order, with one view model each.
        List<CaseProcedureViewModel> procedures = new ArrayList<>();
        for (SurgicalProcedure procedure : (List<SurgicalProcedure>) surgicalCase.getProcedures()) {
            CaseProcedureViewModel viewModel = new CaseProcedureViewModel(procedure);
            procedures.add(viewModel);
        }

        setProcedures(procedures);

        // The notice is created only when the instructions view model reports surgical
        // instructions for this case.
        if (AppointmentInstructionsViewModel.hasSurgicalInstructions(surgicalCase)) {
            setNotice(new AppointmentInstructionsViewModel(surgicalCase));
        }
    }

    public AppointmentInstructionsViewModel getNotice() {
        return notice;
    }

    public List getProcedures() {
        return procedures;
    }

}
