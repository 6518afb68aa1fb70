package epic.mychart.android.library.prelogin;

/**
 * The answers of the two-factor step of a login: to a request to send a code, and to a code
 * being checked.
 */
public class TwoFactorResponse {

    /**
     * The answer to a request to send a code.
     */
    public enum SendStatus {
        UNKNOWN,
        CODESENT,
        CODENOTSENT,
        DEVICEISTRUSTED
    }

    /**
     * The answer to a code being checked.
     */
    public enum ValidationStatus {
        UNKNOWN,
        SUCCESS,
        FAILURE,
        EXPIRED,
        ACCOUNTDISABLED
    }
}
