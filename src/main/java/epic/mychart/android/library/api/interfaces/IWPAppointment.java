package epic.mychart.android.library.api.interfaces;

import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;

import java.util.Date;

/**
 * This interface is a public API representation of an appointment.
 */
public interface IWPAppointment {
    /**
     * @return The Csn identifier for this appointment.
     */
    String getCsn();

    /**
     * @return The appointment start time.
     */
    Date getAppointmentStartTime();

    /**
     * @return The start time of the appointment's arrival window.
     */
    Date getArrivalWindowStartTime();

    /**
     * @return The end time of the appointment's arrival window.
     */
    Date getArrivalWindowEndTime();

    /**
     * @return The display time for this appointment.
     */
    Date getDisplayTime();

    /**
     * @return The patient this appointment is associated with.
     */
    IWPPatient getPatient();

    /**
     * @return The mechanism that the appointment was checked-in with.
     */
    WPAPIAppointmentSelfArrivalMechanism getSelfArrivalMechanism();
}
