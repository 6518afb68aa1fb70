/*
 * Builds the action strip for one appointment card: texts that resolve against a Context only when
 * read, a primary button chosen from the appointment's cancel/reschedule availability, and an
 * add-to-calendar secondary button for ordinary appointments. Everything is set up once in the
 * constructor, and the getters only resolve the stored DisplayText objects, returning null for any
 * that was never set. Clicks come back through onDetailsClicked, performRescheduleAction and
 * notifyContact. These look up the appointment state again and report the chosen outcome to the
 * single Listener, doing nothing when that listener is null.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.AppointmentService.AppointmentCancellationType;
import epic.mychart.android.library.appointments.Services.AppointmentService.CancelRescheduleAvailability;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

/**
 * ViewModel for the action buttons section of an appointment card
 */
public class AppointmentActionButtonsViewModel {

    /**
     * Interface for listening to events from AppointmentActionButtonsViewModel
     */
    public interface Listener {
        /**
         * Callbacks that the click handlers below choose between. Each receives the appointment
         * this view model was built for, except onShareDetails, which gets the two texts after
         * they pass the non-blank check.
         */
        void onOpenDetails(Appointment appointment);
        void onShareDetails(String earlyArrivalReason, String timeToArrive);
        void onCancelDirect(Appointment appointment);
        void onRequestCancellation(Appointment appointment);
        void onCallToCancel(Appointment appointment);
        void onCancelOrReschedule(Appointment appointment);
        void onCancelUnavailable(Appointment appointment);
        void onReschedule(Appointment appointment);
    }

    /**
     * Stays null unless the availability switch in the constructor picks a primary button, so
     * getAccessibilityText returns null for NONE.
     */
    private DisplayText accessibilityText;
    private DisplayText detailText;
    private DisplayText secondaryText;
    private DisplayText titleText;
    /**
     * Primary button; stays null when availability is NONE.
     */
    private IconTextButtonViewModel button;
    /**
     * Add-to-calendar button, set only for ordinary appointments and otherwise null.
     */
    private IconTextButtonViewModel secondaryButton;
    private Appointment appointment;
    /**
     * May be null; every callback path checks it before dispatching.
     */
    private Listener listener;
    /**
     * Defaults to NONE and is overwritten in the constructor with the service's answer for this
     * appointment.
     */
    private CancelRescheduleAvailability availability = CancelRescheduleAvailability.NONE;

    /**
     * @param appointment Appointment to associate this instance with.
     * @param listenerParam AppointmentActionButtonsViewModel.Listener instance to receive notifications from AppointmentActionButtonsViewModel.
     */
    public AppointmentActionButtonsViewModel(Appointment appointment, Listener listenerParam) {

        this.appointment = appointment;
        this.listener = listenerParam;

        // The detail and title texts are providers rather than fixed strings, so the expected-time
        // and arrival wording comes from whatever Context is passed when they are resolved.
        setDetailText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
            @Override
            public String provide(Context context) {
                return AppointmentDisplayManager.getExpectedTimeText(context, appointment);
            }
        }));
        setTitleText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
            @Override
            public String provide(Context context) {
                return AppointmentDisplayManager.getArrivalText(context, appointment);
            }
        }));
        // The duration text needs no Context, so it is computed once here.
        setSecondaryText(AppointmentDisplayManager.getDurationText(appointment));
        availability = AppointmentService.getCancelRescheduleAvailability(appointment);
        setAvailability(availability);

        // Picks the primary button's label, icon and accessibility text. NONE, and any value not
        // listed, leaves button and accessibilityText null, so no primary action is offered.
        switch (availability) {

            default:
            case NONE: {
                break;
            }

            case RESCHEDULE: {
                DisplayText buttonTitle = new DisplayText.FormattedText(R.string.wp_future_appointment_change_appointment_button_title_reschedule);
                setButton(new IconTextButtonViewModel(buttonTitle, R.drawable.wp_icon_change_appointment));
                accessibilityText = new DisplayText.FormattedText(R.string.wp_appointment_acc_reschedule_appointment_button);
                break;
            }

            case CANCEL: {

                // Selects the plural form of the cancel wording. It is the number of component
                // appointments when there are any, otherwise 1. A visit made of 3 component
                // appointments gets the plural for 3, and a single appointment gets the singular.
                int count = appointment.hasComponentAppointments() ? appointment.getComponentAppointments().size() : 1;
                DisplayText buttonTitle = new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                    @Override
                    public String provide(Context context) {
                        // Wording priority: an appointment where isUpcomingEd is true gets the
                        // visit-style label. Next, one with an E-Visit gets a label built around
                        // the customizable E-Visit title. Anything else falls back to the plural
                        // appointment label driven by count.
                        if (appointment != null && appointment.isUpcomingEd()) {
                            return context.getResources().getString(R.string.wp_future_visit_change_visit_button_title_cancel);
                        }
                        if (appointment != null && appointment.hasEVisit()) {
                            // Use the custom E-Visit title rather than just "Appointment"
                            String eVisitString = CustomStrings.getStringValue(context, CustomStrings.StringType.EVISIT_TITLE);
                            return context.getResources().getString(R.string.wp_future_appointment_change_appointment_button_title_cancel_evisit, eVisitString);
                        }
                        return context.getResources().getQuantityString(R.plurals.wp_future_appointment_change_appointment_button_title_cancel, count);
                    }
                });
                setButton(new IconTextButtonViewModel(buttonTitle, R.drawable.wp_icon_cancel));
                accessibilityText = new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                    @Override
                    public String provide(Context context) {
                        // There is no E-Visit branch here, so an E-Visit cancel button gets the
                        // generic plural accessibility text for count.
                        if(appointment != null && appointment.isUpcomingEd()) {
                            return context.getResources().getString(R.string.wp_visit_acc_cancel_visit_button);
                        }

                        return context.getResources().getQuantityString(R.plurals.wp_appointment_acc_cancel_appointment_button, count);
                    }
                });
                break;
            }

            case CANCEL_RESCHEDULE: {
                DisplayText buttonTitle = new DisplayText.FormattedText(R.string.wp_future_appointment_change_appointment_button_title_cancel_reschedule);
                setButton(new IconTextButtonViewModel(buttonTitle, R.drawable.wp_icon_change_appointment));
                accessibilityText = new DisplayText.FormattedText(R.string.wp_appointment_acc_cancel_reschedule_appointment_button);
                break;
            }
        }

        // isOrdinaryAppointment decides whether the add-to-calendar secondary button exists; for
        // any other appointment getSecondaryButton returns null.
        if (AppointmentDisplayManager.isOrdinaryAppointment(appointment)) {
            DisplayText text = new DisplayText.FormattedText(R.string.wp_appointments_add_to_calendar_alert_action_title);
            setSecondaryButton(new IconTextButtonViewModel(text, R.drawable.wp_icon_add_to_cal));
        }
    }

    public void setSecondaryText(DisplayText text) {
        this.secondaryText = text;
    }

    public void setDetailText(DisplayText text) {
        this.detailText = text;
    }

    /**
     * Details clicks are passed straight through; with no listener the click is dropped.
     */
    public void onDetailsClicked() {
        Listener l = listener;
        if(l == null) return;

        l.onOpenDetails(appointment);
    }

    public void performRescheduleAction() {

        // Availability is asked for again rather than read from the stored field, so the action
        // follows the appointment's state at click time. A CANCEL result goes through
        // performCancellation to choose among the cancellation callbacks.
        CancelRescheduleAvailability availability = AppointmentService.getCancelRescheduleAvailability(appointment);

        switch (availability) {

            default:
            case NONE: {
                break;
            }

            case RESCHEDULE: {
                Listener l = listener;
                if(l == null) return;

                l.onReschedule(appointment);
                break;
            }

            case CANCEL: {
                performCancellation();
                break;
            }

            case CANCEL_RESCHEDULE: {
                Listener l = listener;
                if(l == null) return;

                l.onCancelOrReschedule(appointment);
                break;
            }
        }
    }

    private void performCancellation() {
        // Chooses a cancellation callback from the service's cancellation type. It returns before
        // querying the service when no listener is set.
        if (listener == null) return;

        AppointmentCancellationType cancellationType = AppointmentService.getCancellationType(appointment);

        switch (cancellationType) {
            case DIRECT:
                listener.onCancelDirect(appointment);
                break;
            case REQUEST:
                listener.onRequestCancellation(appointment);
                break;
            case CALL:
                // With a null, empty or whitespace-only display name, CALL is reported as
                // onCancelUnavailable, the same outcome as NONE.
                if (StringUtils.isNullOrWhiteSpace(appointment.getDisplayName())) {
                    listener.onCancelUnavailable(appointment);
                }
                else {
                    listener.onCallToCancel(appointment);
                }
                break;
            case NONE:
                listener.onCancelUnavailable(appointment);
                break;
        }
    }

    public void setTitleText(DisplayText text) {
        this.titleText = text;
    }

    /**
     * Resolves the arrival-text provider set in the constructor, so the result matches
     * AppointmentDisplayManager.getArrivalText unless setTitleText replaced it.
     */
    public String getTitleText(@NonNull Context context) {
        return titleText == null ? null : titleText.resolveString(context);
    }

    public IconTextButtonViewModel getButton() {
        return button;
    }

    public void setButton(IconTextButtonViewModel buttonViewModel) {
        this.button = buttonViewModel;
    }

    public void setSecondaryButton(IconTextButtonViewModel secondaryButton) {
        this.secondaryButton = secondaryButton;
    }

    public void setAvailability(CancelRescheduleAvailability availability) {
        this.availability = availability;
    }

    public String getAccessibilityText(@NonNull Context context) {
        return accessibilityText == null ? null : accessibilityText.resolveString(context);
    }

    public String getSecondaryText(@NonNull Context context) {
        return secondaryText == null ? null : secondaryText.resolveString(context);
    }

    public String getDetailText(@NonNull Context context) {
        return detailText == null ? null : detailText.resolveString(context);
    }

    public IconTextButtonViewModel getSecondaryButton() {
        return secondaryButton;
    }

    /**
     * Returns whether the primary contact (early arrival reason/time to arrive) is availble for this appointment
     * @param context Context
     * @return True, if contact is available, false if not
     */
    public boolean isContactAvailable(@NonNull Context context) {
        // Both values must be non-blank for contact to count as available. For example, an
        // appointment with an early-arrival reason but no arrival text returns false.
        String earlyArrivalReason = appointment.getEarlyArrivalReason();
        String timeToArrive = AppointmentDisplayManager.getArrivalText(context, appointment);

        return !StringUtils.isNullOrWhiteSpace(earlyArrivalReason)
                && !StringUtils.isNullOrWhiteSpace(timeToArrive);
    }

    /**
     * Notifies the listener to share details
     */
    public void notifyContact(@NonNull Context context) {
        // Applies the same non-blank test as isContactAvailable but takes the time from the title
        // text. When either value is blank, no callback fires.
        if (listener == null)
            return;

        String earlyArrivalReason = appointment.getEarlyArrivalReason();
        String timeToArrive = getTitleText(context);

        if (!StringUtils.isNullOrWhiteSpace(earlyArrivalReason)
                && !StringUtils.isNullOrWhiteSpace(timeToArrive)) {

            listener.onShareDetails(earlyArrivalReason, timeToArrive);
        }
    }
}
