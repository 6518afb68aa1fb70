package epic.mychart.android.library.api.enums;

/**
 * Used to differentiate different problems that the user could have.
 */
public enum WPAPIErrorType {
    /**
     * A generic failure occurred.
     */
    GENERIC_FAILURE,

    /**
     * The user is currently not authenticated.
     */
    NOT_AUTHENTICATED,

    /**
     * The server is missing a required update.
     */
    MISSING_SERVER_UPDATE,

    /**
     * The user did not have the proper authorization to perform the operation.
     */
    MISSING_SECURITY
}
