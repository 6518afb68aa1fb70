/*
 * Fills the hardware test row for telemedicine appointments that carry a hardware test identifier,
 * and passes button taps to a HardwareTestListener set as its target. update stores the
 * appointment and sets the texts and button only when the row can show. onTestButtonClicked does
 * nothing until both the appointment and the listener are present.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

public class HardwareTestViewModel extends FutureDetailItemViewModel implements ItemViewModel {
    private HardwareTestListener listener;
    private Appointment appointment;

    @Override
    public void setTarget(Object interactionListener) {
        if (interactionListener instanceof HardwareTestListener) {
            listener = (HardwareTestListener) interactionListener;
        }
    }

    @Override
    public void update(AppointmentFlagsViewModel appointmentFlags) {
        // For an appointment that cannot test hardware, the stored appointment, texts and button
        // keep their previous values.
        if(!canShowHardwareTest(appointmentFlags))
            return;
        appointment = appointmentFlags.appointment;
        setPrimaryText(new DisplayText.FormattedText(R.string.wp_hardware_test_header));
        setSecondaryText(new DisplayText.FormattedText(R.string.wp_hardware_test_content));

        setButton(new IconTextButtonViewModel(
                new DisplayText.FormattedText(R.string.wp_hardware_test_button),
                R.drawable.wp_video_visit_button_prefix
        ));
    }

    public static boolean canTestHardware(Appointment appointment) {
        return (appointment.isTelemedicine() && appointment.hasHardwareTestFdiId());
    }

    /**
     * Only the appointment inside the flags is consulted.
     */
    public static boolean canShowHardwareTest(AppointmentFlagsViewModel appointmentFlags) {
        return canTestHardware(appointmentFlags.appointment);
    }

    public void onTestButtonClicked() {
        if(appointment == null || listener == null) {
            return;
        }

        listener.onHardwareTestRequested(appointment);
    }

    public interface HardwareTestListener
    {
        void onHardwareTestRequested(Appointment appointment);
    }
}
