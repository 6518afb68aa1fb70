package edu.alrizo.alrizo.activity.patient;

import edu.alrizo.library.model.patient.Appointment;

/**
 * Callbacks that an appointment screen's host answers.
 */
public final class AppointmentListeners {

    private AppointmentListeners() {
    }

    /**
     * Starts e-check-in for the appointment shown.
     */
    public interface ECheckInListener {
        void onECheckIn(Appointment appointment);
    }
}
