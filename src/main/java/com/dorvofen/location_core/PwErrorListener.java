package com.dorvofen.location_core;

/**
 * Classes that implement this interface can be used to detect errors that occurred in the
 * location process.
 */
public interface PwErrorListener {

    /**
     * Called when an error occurred.
     * @param throwable  holds information about the cause of the error.
     */
    public void onError(LocationException throwable);
}
