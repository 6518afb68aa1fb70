package epic.mychart.android.library.api.enums;

/**
 * Lists the various statuses that an appointment arrival feature can have.
 */
public enum WPAPIAppointmentArrivalFeatureStatus {
    /**
     * The status of an appointment arrival feature being disabled by the member or organization.
     */
    DISABLED,
    /**
     * The status of an appointment arrival feature not having showed its onboarding flow yet.
     */
    ONBOARDING_NOT_SHOWN,
    /**
     * The status of an appointment arrival feature missing the required feature setup, like with GPS feature.
     */
    MISSING_SETUP_REQUIREMENT,
    /**
     * The status of an appointment arrival feature having been enabled.
     */
    ENABLED
}
