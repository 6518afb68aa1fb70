package com.appdynamics.eumagent.runtime.private_;

import com.appdynamics.repacked.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Contains information about a Session Replay event recorded in the app
 *
 */
public class SessionReplayEvent extends RecipientFormatter {
    /*
    * blobId of video file
    */
    public String blobId;

    /**
     * SessionReplayEvent Constructor.
     *
     * @param start start timestamp
     * @param end end timestamp
     * @param blobID blob id of video file
     *
     */
    public SessionReplayEvent(Timestamp start, Timestamp end, String blobID) {
        // The blob id goes to the superclass too and is kept here for writeFields.
        super("sre", start, end, blobID);
        this.blobId = blobID;
    }

    @Override
    public final void writeFields(JsonWriter writer) throws IOException {
        // Only blobId is written here; the start and end times are handled by RecipientFormatter.
        writer.name("blobId").value(blobId);
    }
}
