package epic.mychart.android.library.api.general;

/**
 * The mechanism that will be used for identifying that a user has arrived for an appointment, if self-arrival is
 * enabled.
 */
public enum WPAppointmentSelfArrivalMechanism {
    /**
     * Users will be able to manually sign in based on geolocation matching
     */
    GEOLOCATION,

    /**
     * Users will be able to manually sign in based on bluetooth beacon matching
     */
    BLUETOOTH_BEACONS,

    /**
     * Users will be able to manually sign in without any mechanism (user-initiated)
     */
    USER_INITIATED
}
