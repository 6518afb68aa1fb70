package epic.mychart.android.library.api.general;

/**
 * The constant names must match those of the internal status enum, since the public value is found
 * with valueOf on the internal name.
 */
public enum WPAppointmentArrivalFeatureStatus {
    /**
     * The feature is disabled, and therefore unavailable.
     */
    DISABLED,

    /**
     * The feature is enabled, but the onboarding screen for the feature has not yet been shown.
     */
    ONBOARDING_NOT_SHOWN,

    /**
     * The feature is enabled, but requires additional setup.
     */
    MISSING_SETUP_REQUIREMENT,

    /**
     * The feature is enabled, and available for arrival monitoring.
     */
    ENABLED
}
