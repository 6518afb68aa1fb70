package epic.mychart.android.library.api.enums;

/**
 * Lists the possible mechanisms that an appointment could be checked-in with.
 */
public enum WPAPIAppointmentSelfArrivalMechanism {
    /**
     * Indicates geo-location based check-in mechanism
     */
    GEOLOCATION,
    /**
     * Indicates Bluetooth beacon based check-in mechanism
     */
    BLUETOOTH_BEACONS,
    /**
     * Indicates manual, user-initiated check-in mechanism
     */
    USER_INITIATED
}
