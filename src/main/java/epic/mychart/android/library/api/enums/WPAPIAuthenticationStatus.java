package epic.mychart.android.library.api.enums;

/**
 * Represents the various states of authentication that MyChart can be in.
 */
public enum WPAPIAuthenticationStatus {
    /**
     * User is not authenticated. Public API operations are available, but protected API operations
     * are not available.
     */
    NOT_AUTHENTICATED,

    /**
     * User is authenticated with limited permissions.
     */
    LIMITED_AUTHENTICATION,

    /**
     * User is fully authenticated. All public and protected API operations are available.
     */
    FULLY_AUTHENTICATED
}
