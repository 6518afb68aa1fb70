package epic.mychart.android.library.api.enums;

/**
 * Lists the various arrival-related statuses that an appointment can have.
 */
public enum WPAPIAppointmentArrivalStatus {
    /**
     * The status of an appointment being in an error state.
     */
    ERROR,
    /**
     * The status of an appointment indicating that it has arrival window times that allow for the user to sign in.
     */
    SIGNED_IN,
    /**
     * The status of an appointment indicating that it has already been completed.
     */
    CHECKED_IN
}
