package epic.mychart.android.library.location.models;

/**
 * The state of the user experience for Appointment Arrival.
 * <list>
 *     <item>
 *         DISABLED - Feature is entirely off.
 *    </item>
 *    <item>
 *        ONBOARDING_NOT_SHOWN - Feature is enabled and has not had arrival specific onboarding shown.
 *    </item>
 *    <item>
 *        MISSING_SETUP_REQUIREMENT - Feature is enabled and onboarding has been shown but support for beacons and geolocation
 *                                    is not available.
 *    </item>
 *    <item>
 *        ENABLED - Feature is enabled and a user is ready to arrive.
 *    </item>
 * </list>
 */
public enum AppointmentArrivalFeatureStatus {
    /**
     * Constants are in the order of the onboarding flow, from feature off to ready to arrive, so
     * code that compares ordinals depends on this order being kept.
     */
    DISABLED,
    ONBOARDING_NOT_SHOWN,
    MISSING_SETUP_REQUIREMENT,
    ENABLED,
}
