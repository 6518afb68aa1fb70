package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.DisplayText.FormattedText;
import epic.mychart.android.library.customobjects.DisplayText.LiteralText;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;
import java.util.TimeZone;

/**
 * Class for storing data used to populate the appointment view for an appointment of Auto Wait List entry.
 */
public class AppointmentCardModel {

    /**
     * Either the "New appointment" or the "Scheduled appointment" title, depending on the view.
     */
    private DisplayText waitListTitle;

    /**
     * The time and date of the appointment.
     */
    private DateViewModel timeText;

    /**
     * The visit type of the appointment.
     */
    private DisplayText locationText;

    /**
     * The department where the appointment will occur.
     */
    private DisplayText departmentText;

    /**
     * The provider that the appointment is with.
     */
    private DisplayText providerText;

    /**
     * The address of the department of the provider the appointment is with.
     */
    private DisplayText departmentAddress;
    /**
     * The date and time strings are read from this object on every call rather than cached. The
     * getters dereference it without a check, and the constructor already fails on a null
     * appointment.
     */
    private AutoWaitListAppointment autoWaitListAppointment;

    /**
     * Gets the date/time of the appointment.
     *
     * @return a {@link DateViewModel} for the date/time of the appointment.
     */
    public DateViewModel getTimeText() {
        return timeText;
    }

    /**
     * Gets the date of the appointment.
     *
     * @return a {@link String} containing the date of the appointment.
     */
    public String getDateText(Context context) {
        // This returns null when the appointment has no date or time.
        Date appointmentTime = autoWaitListAppointment.getDateTime();
        return appointmentTime == null ? null : DateUtil.formatDateDefault(context, appointmentTime);
    }

    /**
     * Gets the time of the appointment, with the timezone name included where needed.
     *
     * @return a {@link String} containing the time of the appointment.
     */
    public String getTimeRangeText(Context context) {
        Date appointmentTime = autoWaitListAppointment.getDateTime();
        if (appointmentTime == null) {
            return null;
        }
        TimeZone appointmentTimeZone = autoWaitListAppointment.getAppointmentTimeZone();
        TimeZone displayTimeZone = autoWaitListAppointment.getDisplayTimeZone();
        // Without a display zone, the time is shown in the appointment's own zone and no zone name
        // is added.
        if (displayTimeZone == null) {
            return DateUtil.formatDateInZone(context, appointmentTime, DateUtil.DateFormatType.TIME, appointmentTimeZone);
        }
        String time = DateUtil.formatDateInZone(context, appointmentTime, DateUtil.DateFormatType.TIME, displayTimeZone);
        // When the device's default zone equals the display zone the time was formatted in, no
        // zone name is added.
        if (TimeZone.getDefault().equals(displayTimeZone)) {
            return time;
        }
        // There are two format arguments: the formatted time, then the name of the display zone at
        // the appointment time.
        Object[] params = new Object[2];
        params[0] = time;
        params[1] = AppointmentService.getTimeZoneName(displayTimeZone, appointmentTime);

        return context.getString(R.string.wp_futureappointmenttime_timetimezone, params);
    }

    /**
     * Gets the visit type of the appointment.
     *
     * @return a {@link String} containing the visit type of the appointment.
     */
    public String getLocationText(Context context) {
        if(locationText == null)
            return null;

        return locationText.resolveString(context);
    }

    /**
     * Gets the department where the appointment will occur.
     *
     * @return a {@link String} containing the department of the appointment.
     */
    public String getDepartmentText(Context context) {
        if(departmentText == null)
            return null;

        return departmentText.resolveString(context);
    }

    /**
     * Gets the provider of the appointment.
     *
     * @return a {@link String} containing the provider of the appointment, or null if there is no provider.
     */
    public String getProviderText(Context context) {
        if(providerText == null)
            return null;

        return providerText.resolveString(context);
    }

    /**
     * Gets the title of the new appointment card cell.
     *
     * @return a {@link String} containing the title for the new appointment card cell.
     */
    public String getTitleText(Context context) {
        if(waitListTitle == null)
            return null;

        return waitListTitle.resolveString(context);
    }

    /**
     * Gets the address of the provider of the appointment.
     *
     * @return a {@link String} containing the address of the provider, or null if there is no provider.
     */
    public String getAddressText(Context context) {
        if(departmentAddress == null)
            return null;

        return departmentAddress.resolveString(context);
    }

    /**
     * Gets the line read below the card's title: the date of the appointment.
     *
     * @return a {@link String} containing the date, or null if there is no date.
     */
    public String getSubheaderText(Context context) {
        return getDateText(context);
    }

    /**
     * Gets the start time of the appointment.
     *
     * @return a {@link String} containing the time, or null if there is no time.
     */
    public String getStartText(Context context) {
        return getTimeRangeText(context);
    }

    /**
     * Gets the line read at the card's foot: the visit type of the appointment.
     *
     * @return a {@link String} containing the visit type.
     */
    public String getFooterText(Context context) {
        return getLocationText(context);
    }

    /**
     * scheduledView picks the scheduled-appointment title over the new-appointment title. The
     * appointment must be non-null.
     */
    public AppointmentCardModel(AutoWaitListAppointment appointment, boolean scheduledView) {
        this.autoWaitListAppointment = appointment;

        int titleTextId = scheduledView ? R.string.wp_wait_list_offer_scheduled_appointment_title : R.string.wp_wait_list_offer_new_appointment_title;
        waitListTitle = new FormattedText(titleTextId);

        Date appointmentTime = appointment.getDateTime();

        // Set up date/time (if there is one)
        TimeZone timeZone = appointment.getDisplayTimeZone();
        // The display zone takes precedence over the appointment zone, the same order
        // getTimeRangeText uses.
        if (timeZone == null) {
            timeZone = appointment.getAppointmentTimeZone();
        }
        // timeText stays null when there is no date or time, so getTimeText can return null.
        if (appointmentTime != null) {
            timeText = new DateViewModel(appointmentTime, timeZone);
        }
        // This is always set, even when the visit type name is null.
        locationText = new LiteralText(appointment.getVisitTypeName());

        // Set up provider info (if we have a provider)
        Provider provider = appointment.getProvider();
        // Provider, department and address text stay null without a provider. Department and
        // address also need the provider to have a department.
        if (provider != null) {
            providerText = new LiteralText(provider.getName());

            Department department = provider.getDepartment();
            if (department != null) {
                departmentText = new LiteralText(department.getName());
                departmentAddress = new LiteralText(department.getDisplayAddress());
            }
        }
    }
}
