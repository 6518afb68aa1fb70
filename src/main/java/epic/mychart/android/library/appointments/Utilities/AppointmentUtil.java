package epic.mychart.android.library.appointments.Utilities;

import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Appointment checks shared by the future appointment details sections.
 */
public final class AppointmentUtil {

    private AppointmentUtil() {
    }

    /**
     * Whether the patient may tell the organization by hand that they have arrived for this
     * appointment, as the server allows it for the appointment.
     */
    public static boolean isUserInitiatedArrivalAvailable(@NonNull Appointment appointment) {
        return appointment.isUserInitiatedArrivalAllowed();
    }
}
