package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;

import java.util.Date;
import java.util.TimeZone;

/**
 * A helper class for calendar integrations of appointments.
 */
public class AppointmentCalendarUtil {

    /**
     * Receives the outcome of the add-to-calendar choice dialog; exactly one of these methods
     * fires per item tap.
     */
    public interface DetailChoiceListener {
        void onDetailLevelSelected(boolean withDetail);
        void onCancel();
    }

    /**
     * The options array order fixes the meaning of "which": index 0 is the detailed event, index 1
     * the summary-only event. Reordering the array means swapping the switch cases too.
     */
    public static void showAddToCalendarDialog(final Context context, final AppointmentCalendarUtil.DetailChoiceListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String[] options = new String[]{
                context.getString(R.string.wp_futureappointment_alert_addtocalendar_details),
                context.getString(R.string.wp_futureappointment_alert_addtocalendar_summary)
        };
        builder.setTitle(R.string.wp_futureappointment_addtocalendar)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                listener.onDetailLevelSelected(true);
                                break;
                            case 1:
                                listener.onDetailLevelSelected(false);
                                break;
                            // Only indices 0 and 1 exist, so this branch is not reached from a
                            // list tap; it keeps the listener notified if more items are added
                            // later.
                            default:
                                listener.onCancel();
                                break;
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Creates an Intent which can be used to create a new calendar event for the given appointment.
     * @param activity The current Activity
     * @param appt The appointment to schedule.
     * @param fullDetail Whether the calendar event should contain full information.
     * @return An Intent which can be used to create the new calendar event.
     */
    public static Intent createCalendarIntent(final Activity activity, final Appointment appt, final boolean fullDetail) {
        // Builds the ACTION_EDIT calendar intent. Timed events take the arrival date when present;
        // all-day ones take the scheduled date and the device time zone.
        boolean isUpcomingAdmission = appt.isUpcomingAdmissionType();
        Date date = appt.getArrivalDateTime();
        // Any of these four flags turns the event into an all-day entry, and then the arrival date
        // is ignored in favour of the scheduled date.
        boolean isAllDay = appt.shouldHideVisitTime() || appt.isMultiDay() || appt.isTimeTbdWithoutSurgeryTime() || appt.isTimeNull();
        int durationMins = 0;
        String locationString = "";
        String title = appt.getTypeTitle(activity);
        long start, end;
        Department dept = appt.getPrimaryDepartment();
        TimeZone tz;

        //If we have a valid date, use it.  Otherwise, use the scheduled date.
        if (date == null || isAllDay) {
            date = appt.getAdjustedDateTime();
        }
        tz = appt.getTimeZone();

        //Calculate the start time in UTC
        if (!isAllDay) {
            //For non all day events, the start time needs to be the UTC time, converted from the appt timezone.
            start = date.getTime();
        } else {
            //For all day events, the start time is set as the start of the day in UTC.
            //i.e. The event time will be 12:00:00am (00:00:00)
            long durationOffset = tz.getOffset((new Date()).getTime());
            // Moves the instant to the appointment zone's wall clock, then removes the device
            // offset. With a zone at -5h, a device at -8h and a date stored as 05:00 UTC, start
            // becomes 05:00 - 5h + 8h = 08:00 UTC, which is midnight local on the device.
            start = date.getTime() + durationOffset;
            long localOffset = TimeZone.getDefault().getOffset(new Date().getTime());
            start -= localOffset;  //Convert the start time back to UTC

            //Events whose shifted time falls exactly on midnight are moved by one millisecond.
            if ((start + localOffset) % (24 * 60 * 60 * 1000) == 0) {
                start += 1;
            }
            // The event time zone extra must match the zone used in the offset math above, so it
            // switches to the device zone here.
            tz = TimeZone.getDefault();     //Always use the local timezone for all-day appointments.

        }

        // Admissions keep durationMins at 0. Other appointments use their own duration only when
        // it is positive and known, otherwise one hour.
        if (!appt.isUpcomingAdmissionType() && appt.getDuration() > 0 && appt.getCanDisplayDuration()) {
            durationMins = appt.getDuration();
        } else if (!appt.isUpcomingAdmissionType()) {
            durationMins = 60;  //Default to a duration of one hour
        }

        String desc;
        StringBuilder customDescriptionBuilder = new StringBuilder();

        //Build the custom description string
        String appointmentTime;
        // A missing provider leaves providerName empty, and the provider-based title forms below
        // are skipped.
        Provider provider = appt.getPrimaryProvider(); // provider can be null
        String providerName = provider != null ? provider.getName() : "";
        String arrivalTime = AppointmentDisplayManager.hasDifferentExpectedTime(appt) ? AppointmentDisplayManager.getArrivalText(activity, appt) : "";

        if (!TextUtil.isEmpty(arrivalTime)) {
            customDescriptionBuilder.append(arrivalTime).append("\n");
        }

        if (!appt.shouldHideVisitTime() && !appt.isTimeUnavailable()) {
            appointmentTime = AppointmentDisplayManager.getAppointmentTimeDisplay(activity, appt).toString();
            if (!appointmentTime.isEmpty()) {
                customDescriptionBuilder.append(activity.getString(R.string.wp_appointment_calendar_appointment_time, appointmentTime));
            }
        }

        //Create the event title
        if (ProxyUser.getCurrentUserOrDefault().getProxyContextActive()) {
            String patientName = null;
            if (ProxyUser.getActivePatient() != null) {
                patientName = ProxyUser.getActivePatient().getFullname();
            }

            //Event title will be "Office Visit with Provider Name for Patient Name"
            if (isUpcomingAdmission && !StringUtils.isNullOrEmpty(patientName)) {
                // The admission form is only used under a proxy context, and it leaves out the
                // provider name.
                title = activity.getString(R.string.wp_appointment_calendar_title_for_inpatient_subject, title, patientName);
            } else if (!StringUtils.isNullOrEmpty(providerName) && !StringUtils.isNullOrEmpty(patientName)) {
                title = activity.getString(R.string.wp_appointment_calendar_title_proxy, title, providerName, patientName);
            } else if (!StringUtils.isNullOrEmpty(patientName)) {
                title = activity.getString(R.string.wp_appointment_calendar_title_proxy_no_provider, title, patientName);
            }

        } else {
            //Event title will be "Office Visit with Provider Name"
            if (!isUpcomingAdmission && !StringUtils.isNullOrEmpty(providerName)) {
                title = activity.getString(R.string.wp_appointment_calendar_title, title, providerName);
            }
        }

        //Create the event location
        if (isUpcomingAdmission) {
            // For admissions the location is taken from getAdmissionLocation(), even when the
            // department is hidden.
            locationString = appt.getLocation().getLocationName();
        } else if (!appt.isDepartmentHidden() && dept != null) {
            locationString = dept.getDisplayAddress();
        }

        // The detailed description appends arrival location, phone and calendar notes, each
        // starting on a new line when text already precedes it. The summary form keeps only the
        // arrival and appointment times plus a brand-named low-detail line, and replaces the
        // title.
        if (fullDetail) {
            //Add the arrival location and phone number to the custom calendar event description
            if (!appt.isDepartmentHidden() && dept != null) {
                String arrivalLoc = dept.getArrivalLocation();
                if (!TextUtil.isEmpty(arrivalLoc)) {
                    if (customDescriptionBuilder.length() > 0) {
                        customDescriptionBuilder.append("\n");
                    }
                    customDescriptionBuilder.append(activity.getString(R.string.wp_futureappointment_event_description_arrival_location, arrivalLoc));
                }
            }

            String phone = dept != null ? StringUtils.getBidiString(dept.getContactPhone()) : "";
            if (!appt.isPhoneHidden() && !TextUtil.isEmpty(phone)) {
                if (customDescriptionBuilder.length() > 0) {
                    customDescriptionBuilder.append("\n");
                }
                customDescriptionBuilder.append(activity.getString(R.string.wp_futureappointment_event_description_phone, phone));
            }
            if (customDescriptionBuilder.length() > 0) {
                customDescriptionBuilder.append("\n");
            }
            customDescriptionBuilder.append(appt.getCalendarNotes());
        } else {
            // In summary mode this overrides every title built above.
            title = getNoDetailEventTitle(activity, appt);
            if (customDescriptionBuilder.length() > 0) {
                customDescriptionBuilder.append("\n");
            }
            customDescriptionBuilder.append(
                    activity.getString(R.string.wp_futureappointment_event_description_lowdetail,
                            WebServer.getCurrent().getMyChartBrandName()));
        }

        desc = customDescriptionBuilder.toString();

        Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
        //Calendar event item type
        calendarIntent.setType("vnd.android.cursor.item/event");
        calendarIntent.putExtra(CalendarContract.Events.TITLE, title);
        calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, desc);

        // Begin time is written under both the intent extra key and the Events column key so
        // calendar apps reading either one receive it.
        calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
        calendarIntent.putExtra(Events.DTSTART, start);
        if (isAllDay) {
            calendarIntent.putExtra(Events.ALL_DAY, true);
        } else if (durationMins > 0 || isUpcomingAdmission) {
            long endTime = start;

            if (!isUpcomingAdmission) {
                // The end is measured from the scheduled date, not from start. For a timed
                // appointment with an arrival date, start is the arrival time, so a 30-minute
                // visit scheduled at 10:00 with arrival at 09:45 spans 09:45 to 10:30.
                endTime = appt.getAdjustedDateTime().getTime() + (60000 * durationMins);
            }

            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
            calendarIntent.putExtra(Events.DTEND, endTime);
            calendarIntent.putExtra(Events.DURATION, durationMins);
        }
        calendarIntent.putExtra(Events.EVENT_TIMEZONE, tz.getID());

        // The location is attached only for detailed events; summary events never expose an
        // address.
        if (fullDetail && !TextUtil.isEmpty(locationString)) {
            calendarIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, locationString);
        }
        return calendarIntent;
    }

    /**
     * Returns a String for the calendar event title.
     *
     * Adjusts the title depending on whether a proxy context is active.
     *
     * @param context The context to get a String from.
     * @param appointment The appointment to add as an event to the calendar.
     * @return String for the calendar event title.
     */
    private static String getNoDetailEventTitle(final Context context, final Appointment appointment) {
        // Proxy wording applies only when a proxy context is active and the patient name has
        // non-whitespace text. Otherwise the generic wording is used.
        String patientName = null;
        boolean hasPreadmissionSecurityPoint = false;

        MyChartPerson activePatient = ProxyUser.getActivePatient();
        if (activePatient != null) {
            patientName = activePatient.getFullname();
            hasPreadmissionSecurityPoint = activePatient.hasSecurityPoint("PREADMISSION");
        }
        String title;
        if (ProxyUser.getCurrentUserOrDefault().getProxyContextActive() && !StringUtils.isNullOrWhiteSpace(patientName)) {
            if (appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingLD) {
                title = context.getString(R.string.wp_appointment_no_detail_ld_proxy, patientName);
            } else if (appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingAdmission & hasPreadmissionSecurityPoint) {
                title = context.getString(R.string.wp_appointment_no_detail_admission_proxy, patientName);
            } else {
                title = context.getString(R.string.wp_appointment_no_detail_proxy, patientName);
            }
        } else {
            if (appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingLD) {
                title = context.getString(R.string.wp_appointment_no_detail_ld);
            } else if (appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingAdmission & hasPreadmissionSecurityPoint) {
                title = context.getString(R.string.wp_appointment_no_detail_admission);
            } else {
                title = context.getString(R.string.wp_appointment_default_calendar_event_title);
            }
        }
        return title;
    }

    // Prevent this helper class from being instantiated
    private AppointmentCalendarUtil() {
    }
}
