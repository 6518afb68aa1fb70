package epic.mychart.android.library.api.enums;

/**
 * Results are checked in order and the first failure is returned, so one value is reported even
 * when several conditions apply.
 */
public enum WPAPIAccessResult {
    /**
     * User and server support the feature.
     */
    ACCESS_ALLOWED,

    /**
     * User is not authenticated.
     */
    NOT_AUTHENTICATED,

    /**
     * Feature is not supported by the current logged in server.
     */
    MISSING_SERVER_UPDATE,

    /**
     * Feature is disabled by a client-side user setting.
     */
    MISSING_SECURITY,

    /**
     * Feature is disabled by the lack of a required permission granted to the application.
     */
    MISSING_APP_PERMISSION,

    /**
     * Feature requires a newer version of Android than the current version on the device.
     */
    DEVICE_VERSION_NOT_SUPPORTED,

    /**
     * Feature is disabled by a server-side feature setting.
     */
    FEATURE_SETTING_DISABLED,

    /**
     * Feature is disabled based on a server-side deprecation configuration.
     */
    FEATURE_DEPRECATED,

    /**
     * Feature is disabled based on required app components not being included in the client app.
     */
    MISSING_CLIENT_COMPONENT,

    /**
     * Feature is disabled based on required app components not being loaded into the app state yet.
     */
    MENUS_NOT_LOADED,

    /**
     * Feature is disabled for unknown reasons.
     */
    UNKNOWN_ERROR,
}
