package epic.mychart.android.library.api.classes;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.api.enums.WPAPIErrorType;

/**
 * A model class that can be used by listeners when an error occurs.
 */
public class WPAPIError {
    private WPAPIErrorType errorType;
    private Exception exception;
    private String message;

    /**
     * Creates a new WPAPIError object
     *
     * @param message A nonnull String describing the error
     * @param errorType A nonnull WPAPIErrorType of the error
     */
    public WPAPIError(@NonNull String message, @NonNull WPAPIErrorType errorType) {
        this(message, errorType, null);
    }

    /**
     * Created a new WPAPIError object with an offending exception.
     *
     * @param message A nonnull String describing the error
     * @param errorType A nonnull WPAPIErrorType of the error
     * @param exception Nullable. An exception that triggered the error
     */
    public WPAPIError(@NonNull String message, @NonNull WPAPIErrorType errorType, @Nullable Exception exception) {
        // The fields are set only here and have no setters, so an error does not change after it
        // is created.
        this.message = message;
        this.errorType = errorType;
        this.exception = exception;
    }

    /**
     * Returns the WPAPIErrorType
     *
     * @return WPAPIErrorType of the error
     */
    public WPAPIErrorType getErrorType() {
        return errorType;
    }

    /**
     * Gets the offending exception
     *
     * @return Nullable. The exception that triggered the error. Perhaps information about the
     * exception could enhance debugging
     */
    @Nullable
    public Exception getException() {
        return exception;
    }

    /**
     * Gets the error message as a String
     *
     * @return Nullable. The error message
     */
    @Nullable
    public String getMessage() {
        return message;
    }
}
