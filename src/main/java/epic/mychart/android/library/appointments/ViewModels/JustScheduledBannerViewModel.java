package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.ProxyUser;

/**
 * A view-model that provides data to the Just Scheduled banner.
 *
 * */
public class JustScheduledBannerViewModel extends BannerViewModel implements AppointmentBannerListener, AppointmentCellViewModel {

    /**
     * No-argument constructor kept for reflective creation; nothing is bound until bindAppointment
     * is called.
     */
    @Keep
    public JustScheduledBannerViewModel() {
        super();
    }

    /**
     * Eligibility depends only on the holder's appointment; the holder itself must not be null.
     */
    public static boolean isBannerEligible(AppointmentHolder appointmentHolder) {
        Appointment appointment = appointmentHolder.appointment;
        return isJustScheduled(appointment);
    }

    /**
     * Ineligible appointments return before anything is bound, so the banner keeps whatever state
     * it had and pushes no values.
     */
    @Override
    public void bindAppointment(Appointment appointment) {
        // Check if the Appointment should display the Just Scheduled banner
        if (!isJustScheduled(appointment)) {
            return;
        }

        // The base binding must run first because populateAppointmentDetails reads the appointment
        // and theme it sets.
        super.bindAppointment(appointment);

        // Populate properties
        populateAppointmentDetails();
        // Values are pushed only after every field has been populated, so observers see one
        // consistent update.
        pushValues();
    }

    /**
     * Constructor with the appointment to be displayed.
     *
     * @param appointment The appointment associated with the banner
     */
    public JustScheduledBannerViewModel(Appointment appointment) {
        // Binding from the constructor runs the same eligibility check, so an ineligible
        // appointment yields an unbound banner.
        super();
        this.bindAppointment(appointment);
    }

    /**
     * Answers the question, "Was this appointment just scheduled?"
     * - does this appointment have Just Scheduled details with a known mode?
     * - do those details say the appointment was just scheduled?
     *
     * @param appointment The {@link Appointment} to check.
     *
     * @return True if the appointment was just scheduled
     */
    public static boolean isJustScheduled(Appointment appointment) {
        // Appointments with an on demand mode don't display the just scheduled banner.
        if (appointment.isOnDemand()) {
            // On-demand is checked before the details, so an on-demand appointment never shows
            // this banner even with valid details.
            return false;
        }

        JustScheduledDetails details = appointment.getJustScheduledDetails();
        // Null details or an Unknown mode both count as not just scheduled, whatever
        // isJustScheduled reports.
        return details != null && details.getMode() != JustScheduledDetails.ScheduleWebViewMode.Unknown && details.getJustScheduled();
    }

    /**
     * Updates the ViewModel to prepare the view for display
     *
     * @param shouldBeVisible A flag indicating whether the next appointment button should be shown or not
     */
    private void updateNextAppointmentButton(boolean shouldBeVisible) {
        // Visibility is set even when the guard below fails, so the flag can be true while the
        // button fields stay unset.
        visible = shouldBeVisible;
        Context context = MyChartManager.applicationContext;
        // Every input is checked for null so that a missing context, theme or subtitle leaves the
        // texts untouched instead of throwing.
        if (visible && context != null && context.getResources() != null && appointment != null && subtitleText != null && theme != null) {
            // Appointment count is provided, button is visible
            detailText = new DisplayText.FormattedText(R.string.wp_appointment_next_appointment_button_label);
            buttonColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
            buttonTextColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR);

            int availableAppointmentCount = appointment.getNumberOfAvailableAppointments();
            DisplayText availableAppointmentsText;
            // A blank or whitespace-only medication name is treated the same as no name.
            if (!StringUtils.isNullOrWhiteSpace(appointment.getMedicationName())) { // Medication name has been provided
                if (appointment.isInfinite()) {
                    availableAppointmentsText = new DisplayText.FormattedText(R.string.wp_appointment_medication_infinite_appointments_with_name_header, appointment.getMedicationName());
                } else {
                    // The count picks the plural form and is also passed as the display argument;
                    // for example, 3 selects the "other" form with "3".
                    availableAppointmentsText = new DisplayText.PluralText(R.plurals.wp_appointment_available_appointments_with_name_header,
                            availableAppointmentCount, Integer.toString(availableAppointmentCount), appointment.getMedicationName());
                }
            } else { // Medication name not provided
                if (appointment.isInfinite()) {
                    availableAppointmentsText = new DisplayText.FormattedText(R.string.wp_appointment_medication_infinite_appointments_header);
                } else {
                    availableAppointmentsText = new DisplayText.PluralText(R.plurals.wp_appointment_available_appointments_header, availableAppointmentCount, Integer.toString(availableAppointmentCount));
                }
            }
            // The count line is appended to the success message on a new line; calling this twice
            // would append it twice.
            subtitleText = new DisplayText.JoinedText("\n", subtitleText, availableAppointmentsText);
        }
    }

    @Override
    public void refresh() {
        if (listener != null && appointment != null) {
            listener.onSecondaryAction(appointment);
        }
    }

    @Override
    public void setTarget(Object listener) {
        super.setTarget(listener);
    }

    public void populateAppointmentDetails() {
        if (appointment != null && appointment.getJustScheduledDetails() != null) {
            boolean shouldBeVisible = true;

            // Zero or negative scheduled counts leave the banner unpopulated, with purpose and
            // texts unchanged.
            if (appointment.getJustScheduledDetails().getNumAppts() < 1) {
                // If there were no appointments scheduled, don't display anything.
                return;
            }

            purpose = BannerPurpose.SUCCESS;

            // Always true here, since the outer guard already checked the details.
            if (appointment.getJustScheduledDetails() != null) {
                AppointmentDisplayManager.ScheduledSuccessText successText = AppointmentDisplayManager.getScheduledSuccessText(
                        appointment.getJustScheduledDetails(), MyChartPerson.hasSecurityPoint("APPTDETAILS", ProxyUser.getActivePerson()));
                titleText = successText.title;
                subtitleText = successText.message;
            }

            // Update footer
            shouldBeVisible = appointment.getNumberOfAvailableAppointments() > 0;
            // The next-appointment button shows only when at least one more appointment can be
            // booked.
            updateNextAppointmentButton(shouldBeVisible);
        }
    }
}
