package com.dorvofen.location_core;

/**
 * Defaults are SDK source, ERROR type and errorCode -1 unless the full constructor sets them.
 */
public class LocationException extends Exception {

    public enum TYPE {
        /**
         * Use when the error was caused, but it does not affect the calculations and the process
         * can continue.
         */
        ERROR,

        /**
         * Use when the error should cause the location calculations to stop.
         */
        FATAL_ERROR
    }

    public enum SOURCE {
        /** Define errors that happen in the SDK  */
        SDK,

        /** Define errors that happen in the location algorithm */
        ALGORITHM
    }


    /** The level of error that the throwable represents */
    public TYPE type = TYPE.ERROR;

    public SOURCE source = SOURCE.SDK;

    /**
     * -1 marks an exception built without a specific code.
     */
    public int errorCode = -1;


    /**
     * Keeps the default type, source and code, so callers see a non-fatal SDK error.
     */
    public LocationException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Full constructor for location exceptions.
     * @param type use {@link TYPE} to specify if it is a fatal error or just an error.
     * @param source use {@link SOURCE} to specify where the error happened.
     * @param code The error code.
     * @param detailMessage A human-readable message with details about the error.
     */
    public LocationException(TYPE type, SOURCE source, int code, String detailMessage) {
        super(detailMessage);
        this.type = type;
        this.errorCode = code;
        this.source = source;
    }

    /**
     * Get the internal error code.
     * @return Returns the error code associated with the error.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Get the source where this error happened.
     * @return Returns the error source.
     */
    public SOURCE getSource() {
        return source;
    }

    /**
     * Get the category of error that this error represents.
     * @return Returns the error type.
     */
    public TYPE getType() {
        return type;
    }

}
