// Stand-in for a part of the monitoring agent (AppDynamics EUM) that no registry serves; the
// agent classes checked in beside it use it.
package com.appdynamics.eumagent.runtime.private_;

import com.appdynamics.repacked.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * An event sent to the collector: its type and times, then the fields its subclass writes.
 */
public abstract class RecipientFormatter {
    public final String type;
    public final Timestamp start;
    public final Timestamp end;
    public final String blobId;

    public RecipientFormatter(String type, Timestamp timestamp) {
        this(type, timestamp, null, null);
    }

    public RecipientFormatter(String type, Timestamp start, Timestamp end) {
        this(type, start, end, null);
    }

    public RecipientFormatter(String type, Timestamp start, Timestamp end, String blobId) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.blobId = blobId;
    }

    public abstract void writeFields(JsonWriter writer) throws IOException;

    public final void write(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("type").value(type);
        writer.name("start").value(start.unixMs);
        if (end != null) {
            writer.name("end").value(end.unixMs);
        }
        writeFields(writer);
        writer.endObject();
    }
}
