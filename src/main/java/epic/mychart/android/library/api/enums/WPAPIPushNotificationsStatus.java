package epic.mychart.android.library.api.enums;

/**
 * The push notification state reported for the current user; NOT_SUPPORTED is distinct from OFF.
 */
public enum WPAPIPushNotificationsStatus {
    /**
     * Indicates push notifications is on
     */
    ON,
    /**
     * Indicates push notifications is off
     */
    OFF,
    /**
     * Indicates push notifications is not supported on the user's version of MyChart
     */
    NOT_SUPPORTED
}
