package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Items of the get-ready section that hand reschedule and payment requests to their section.
 */
public final class GetReadyListItemViewModel {
    private GetReadyListItemViewModel() {
    }

    public interface ItemListener {
        void onRescheduleRequested(Appointment appointment);

        void onPaymentRequested(Appointment appointment);
    }
}
