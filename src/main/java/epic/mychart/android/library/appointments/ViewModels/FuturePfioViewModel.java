/*
 * Shows an appointment's PFIO item: a title, a message chosen by whether the appointment is opted
 * in, and a settings button. update fills these only when shouldShowPfioLink is true. A button
 * press forwards the stored appointment to a PfioListener given through setTarget.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

/**
 * A specialized ItemViewModel that shows the PFIO state of an appointment.
 */
public class FuturePfioViewModel extends FutureDetailItemViewModel implements ItemViewModel
{
    /**
     * Set only by setTarget, and only when it receives a PfioListener.
     */
    private PfioListener listener;
    private Appointment appointment;

    public FuturePfioViewModel() { }

    @Override
    public void update(AppointmentFlagsViewModel appointmentFlagsViewModel)
    {
        // Unlike the confirm item, the appointment is stored only after the eligibility check
        // passes.
        if (!isPfioEligible(appointmentFlagsViewModel)) {
            return;
        }

        appointment = appointmentFlagsViewModel.appointment;

        // Loading is ended and the base state restored before the PFIO texts and button are
        // applied.
        finishLoading();
        restoreState();

        setPrimaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_PFIO_title));
        // An opted-in appointment gets the opted-in message; every other appointment gets the
        // opted-out one.
        if (appointment.isCeOptedIn()) {
            setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_PFIO_message_Opted_In));
        }
        else {
            setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_PFIO_message_Opted_Out));
        }
        
        IconTextButtonViewModel button = new IconTextButtonViewModel(new DisplayText.FormattedText(R.string.wp_future_appointment_PFIO_button_title),
                R.drawable.branding_springboard_accountsettings);
        setButton(button);
    }

    public void onButtonClicked()
    {
        // Does nothing until update has stored an eligible appointment and setTarget has given a
        // listener.
        if (appointment != null && listener != null) {
            listener.onPfioClicked(appointment);
        }
    }

    @Override
    public void setTarget(Object listener)
    {
        if (listener instanceof PfioListener) {
            this.listener = (PfioListener)listener;
        }
    }

    /**
     * Eligibility rests entirely on the appointment's own shouldShowPfioLink flag.
     */
    public static boolean isPfioEligible(AppointmentFlagsViewModel viewModel) {
        return viewModel.appointment.shouldShowPfioLink();
    }

    /**
     * Interface used for external actions when the PFIO button is pressed
     */
    public interface PfioListener {
        /**
         * Callback fired when the user presses the PFIO button for a given appointment
         * @param appointment An Appointment representing the current appointment.
         */
        void onPfioClicked(Appointment appointment);
    }
}
