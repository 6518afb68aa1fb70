package epic.mychart.android.library.api.geolocation;

import epic.mychart.android.library.api.general.WPAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.interfaces.IWPPatient;

import java.util.Date;

/**
 * An interface used for specifying WPAPI appointment data.
 */
public interface IWPAppointment {
    /**
     * The enumerated set of possible statuses for an arrival monitoring event that the client can act on.
     */
    enum WPAppointmentArrivalStatus {
        /**
         * An error prevented successful arrival-based signin or check-in
         */
        ERROR,

        /**
         * User was signed in to an appointment via geolocation matching but not yet checked in
         */
        SIGNED_IN,

        /**
         * User was checked in for an appointment via geolocation matching, or self check-in was performed
         */
        CHECKED_IN,
    }

    /**
     * @return A unique CSN identifying an appointment.
     */
    String getCsn();
    /**
     * @return The WPPatient for whom this appointment exists.
     */
    IWPPatient getPatient();
    /**
     * @return The actual appointment start time.  Might be null depending on whether the appointment has started.
     */
    Date getAppointmentStartTime();
    /**
     * @return The earliest relevant time for an appointment.  If the user was running a monitoring service with an
     * added uncertainty buffer before appointment start times, this is the first of those, as well.
     */
    Date getArrivalWindowStartTime();
    /**
     * @return The latest relevant time for an appointment.  If the user was running a monitoring service with an
     * added uncertainty buffer after appointment start times, this is the last of those, as well.
     */
    Date getArrivalWindowEndTime();
    /**
     * @return The time that was actually used for displaying the appointment, which will either be the actual
     * appointment start time or the arrival window start time.
     */
    Date getDisplayTime();
    /**
     * @return The self arrival mechanism for this appointment.
     */
    WPAppointmentSelfArrivalMechanism getSelfArrivalMechanism();
}
