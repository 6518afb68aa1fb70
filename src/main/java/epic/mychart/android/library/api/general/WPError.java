package epic.mychart.android.library.api.general;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Fields are public and mutable, so the non-null rules in the constructors are not enforced after
 * construction.
 */
public class WPError {
    /**
     * The message to display to the user.
     */
    public String message;

    /**
     * The type of error encountered.
     */
    public WPErrorType errorType;

    /**
     * The exception that caused the error, if any.
     */
    public Exception exception;

    /**
     * Creates a new WPError with the given message and type.
     * @param message The message to display to the user.
     * @param errorType The type of error encountered.
     */
    public WPError(@NonNull String message, @NonNull WPErrorType errorType) {
        // Delegates with a null exception, for errors that have no underlying cause.
        this(message, errorType, null);
    }

    /**
     * Creates a new WPError with the given message, type, and exception.
     * @param message The message to display to the user.
     * @param errorType The type of error encountered.
     * @param exception The exception that caused the error, if any.
     */
    public WPError(@NonNull String message, @NonNull WPErrorType errorType, @Nullable Exception exception) {
        this.message = message;
        this.errorType = errorType;
        this.exception = exception;
    }

    /**
     * Gets the type of error encountered.
     * @return The type of error encountered.
     */
    public WPErrorType getErrorType() {
        return errorType;
    }

    /**
     * Gets the exception that caused the error, if any.
     * @return The exception that caused the error, if any.
     */
    @Nullable
    public Exception getException() {
        return exception;
    }

    /**
     * Gets the message to display to the user.
     * @return The message to display to the user.
     */
    @Nullable
    public String getMessage() {
        // Marked nullable because the public field can be set to null after construction.
        return message;
    }

    /**
     * A property added to describe the type of error herein.
     */
    public enum WPErrorType {
        /**
         * Catch-all error
         */
        GENERIC_FAILURE,
        /**
         * User is not authenticated with a Care Team org yet
         */
        NOT_AUTHENTICATED,
        /**
         * The server connected with does not support Care Team Messaging or needs an update to do so.
         */
        MISSING_SERVER_UPDATE,
        /**
         * The org connected with does not support Care Team Messaging - used with NOT_AUTHENTICATED or
         * MISSING_SERVER_UPDATE in the case of encountering a WebAuthError.
         */
        MISSING_SECURITY
    }
}
