package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The data handed to each section of the future appointment details screen: the appointment, with
 * the device's arrival state at the time it was loaded (primary: arrival is ready on this device,
 * secondary: arrival is available for the organization).
 */
public class AppointmentHolder {
    /**
     * Read directly by the section view models; may be null before the appointment is loaded.
     */
    @Nullable
    public final Appointment appointment;
    private final boolean primaryFlag;
    private final boolean secondaryFlag;

    public AppointmentHolder(@Nullable Appointment appointment, boolean primaryFlag, boolean secondaryFlag) {
        this.appointment = appointment;
        this.primaryFlag = primaryFlag;
        this.secondaryFlag = secondaryFlag;
    }

    public boolean getPrimaryFlag() {
        return primaryFlag;
    }

    public boolean getSecondaryFlag() {
        return secondaryFlag;
    }
}
