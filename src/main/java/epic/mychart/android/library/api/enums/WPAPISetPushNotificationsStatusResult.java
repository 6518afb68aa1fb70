package epic.mychart.android.library.api.enums;

/**
 * Outcome of a request to change push notifications, pairing each direction with its success or
 * failure, plus NOT_SUPPORTED when no change is possible.
 */
public enum WPAPISetPushNotificationsStatusResult {
    /**
     * Indicates notifications were successfully turned on
     */
    TURNED_ON,
    /**
     * Indicates notifications failed to be turned on
     */
    FAILED_TO_TURN_ON,
    /**
     * Indicates notifications were successfully turned off
     */
    TURNED_OFF,
    /**
     * Indicates notifications failed to be turned off
     */
    FAILED_TO_TURN_OFF,
    /**
     * Indicates push notifications is not supported on the user's version of MyChart
     */
    NOT_SUPPORTED
}
