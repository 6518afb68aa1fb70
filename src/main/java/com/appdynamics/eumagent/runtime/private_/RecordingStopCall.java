package com.appdynamics.eumagent.runtime.private_;

/**
 * This class represents an API call to programmatically end the current screen recording session.
 */
public final class RecordingStopCall {

    /**
     * Fixed text, since the call carries no fields.
     */
    @Override
    public final String toString() {
        return "RecordingStopApiCall{}";
    }
}
