/*
 * Abstract base that keeps one Appointment in a public, reassignable field for subclasses and
 * callers.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Description: Base ViewModel for an Appointment
 */

public abstract class AppointmentBaseViewModel {
    public Appointment appointment;

    public AppointmentBaseViewModel(Appointment appointmentParam) {
        appointment = appointmentParam;
    }
}
