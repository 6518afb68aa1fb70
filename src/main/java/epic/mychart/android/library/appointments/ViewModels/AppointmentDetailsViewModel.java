/*
 * Fills the observable fields of an appointment card's details section from the holder's
 * appointment each time update runs. The title, online flag and organization values are read
 * immediately. The date label is a provider that formats the date only when resolved, with
 * different handling for isUpcomingEd visits, upcoming admissions and all other appointments. When
 * the appointment has no organization info, both organization observables are set to null, so
 * values from an earlier holder do not linger. setTarget ignores its argument, and isVisible
 * returns true for any holder.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.text.format.DateFormat;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.Date;
import java.util.TimeZone;

/**
 * ViewModel for the appointment details section of an appointment card
 */
public class AppointmentDetailsViewModel implements AppointmentCellViewModel {

    public final PEChangeObservable title = new PEChangeObservable<>(null);
    public final PEChangeObservable dateLabel = new PEChangeObservable<>(null);
    public final PEChangeObservable organizationName = new PEChangeObservable<>(null);
    /**
     * Starts false; update replaces it with the appointment's isExternal value.
     */
    public final PEChangeObservable isOnline = new PEChangeObservable<>(false);
    public final PEChangeObservable organizationInfo = new PEChangeObservable<>(null);

    @Override
    public void setTarget(Object listenerParam) {
    }

    public static boolean isVisible(AppointmentHolder holder) {
        return true;
    }

    @Override
    public void update(AppointmentHolder holder) {
        final Appointment appointment = holder.appointment;

        title.setValue(appointment.getTypeDisplay());

        dateLabel.setValue(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
            @Override
            public String provide(Context context) {

                // On-demand appointments, appointments with an E-Visit and appointments without an
                // adjusted date get a null date label.
                if (appointment.isOnDemand() || appointment.hasEVisit())
                    return null;

                Date contactDate = appointment.getAdjustedDateTime();
                if (contactDate == null) {
                    return null;
                }
                String contactDateString;

                // Three cases follow. An isUpcomingEd visit not yet in progress wraps the
                // weekday-and-month date in the expected-date wording, and one in progress shows
                // that date alone. Every other appointment takes the full formatting path. All of
                // them format in the appointment's time zone, not the device's.
                TimeZone contactDateTimeZone = appointment.getAppointmentTimeZone();
                if (appointment.isUpcomingEd() && !appointment.isInProgress()) {
                    return context.getString(R.string.wp_ed_visit_expected_date,
                            DateUtil.formatDateInZone(context, contactDate, DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, contactDateTimeZone));
                }
                else if (appointment.isUpcomingEd() && appointment.isInProgress()) {
                    return DateUtil.formatDateInZone(context, contactDate, DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, contactDateTimeZone);
                }
                else {

                    // Upcoming admission without a surgery time of day; also decides whether a time zone is appended
                    boolean isUpcomingAdmissionWithoutTimeOfDay = !appointment.hasSurgeryTimeOfDay() && appointment.isUpcomingAdmissionType();

                    // An upcoming admission with no surgery time of day uses FULL_DATE_AND_TIME
                    // unless isTimeTbdWithoutSurgeryTime is true. That case, and every
                    // non-admission appointment, uses FULL.
                    DateUtil.DateFormatType endDateFormat;
                    if (isUpcomingAdmissionWithoutTimeOfDay && !appointment.isTimeTbdWithoutSurgeryTime()) {
                        endDateFormat = DateUtil.DateFormatType.FULL_DATE_AND_TIME;
                    }
                    else {
                        endDateFormat = DateUtil.DateFormatType.FULL;
                    }
                    contactDateString = DateUtil.formatDateInZone(context, contactDate, endDateFormat, contactDateTimeZone);

                    // Append a morning or afternoon preference from the surgery time of day
                    String surgeryPreference = appointment.getSurgeryTimeOfDay();
                    // Lowercasing lets "AM" and "am" both match. "am" is tested before "pm", so a
                    // value containing both gets the morning wording, and a value with neither
                    // leaves the date string unchanged. The device's 24-hour setting, read when
                    // the label resolves, chooses between the two pairs of resources.
                    surgeryPreference = surgeryPreference.toLowerCase();
                    if (DateFormat.is24HourFormat(context)) {
                        if (surgeryPreference.contains("am")) {
                            contactDateString = context.getString(R.string.wp_appointment_date_label_fuzzy_24Hour_AM, contactDateString);
                        }
                        else if (surgeryPreference.contains("pm")) {
                            contactDateString = context.getString(R.string.wp_appointment_date_label_fuzzy_24Hour_PM, contactDateString);
                        }
                    }
                    else {
                        if (surgeryPreference.contains("am")) {
                            contactDateString = context.getString(R.string.wp_appointment_date_label_fuzzy_12Hour_AM, contactDateString);
                        }
                        else if (surgeryPreference.contains("pm")) {
                            contactDateString = context.getString(R.string.wp_appointment_date_label_fuzzy_12Hour_PM, contactDateString);
                        }
                    }

                    // Show only if device timezone is different than the contact timezone
                    if (isUpcomingAdmissionWithoutTimeOfDay) {

                        TimeZone appointmentTimeZone = appointment.getAppointmentTimeZone();
                        if (!TimeZone.getDefault().equals(appointmentTimeZone)) {
                            // The zone name comes from the service for the appointment's zone at
                            // the contact date. When that name is empty, nothing is appended.
                            String timezoneAbbrev = AppointmentService.getTimeZoneName(appointmentTimeZone, contactDate);
                            if (!TextUtil.isEmpty(timezoneAbbrev)) {
                                contactDateString = context.getString(R.string.wp_futureappointmenttime_timetimezone, contactDateString, timezoneAbbrev);
                            }
                        }
                    }
                }

                return contactDateString;
            }
        }));

        // The online flag mirrors isExternal.
        isOnline.setValue(appointment.isExternal());

        OrganizationInfo info = appointment.getOrganizationInfo();
        if (info != null) {
            // The organization name is wrapped as literal text, so it is shown as given rather
            // than looked up as a resource.
            organizationName.setValue(new DisplayText.LiteralText(info.getOrganizationName()));
            organizationInfo.setValue(info);
        } else {
            organizationName.setValue(null);
            organizationInfo.setValue(null);
        }
    }
}
