package com.appdynamics.eumagent.runtime.private_;

import com.appdynamics.repacked.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * An event for a named timer that has been started and stopped.
 */
public class TimerEvent extends RecipientFormatter {
    public String timerName;

    /**
     * The timer constructor.
     */
    public TimerEvent(String timerName, Timestamp start, Timestamp end) {
        // Published as a "timer-event" with the paired start and end timestamps.
        super("timer-event", start, end);
        this.timerName = timerName;
    }

    @Override
    public final void writeFields(JsonWriter writer) throws IOException {
        // Only the name is written here; the times are written by RecipientFormatter.
        writer.name("timerName").value(timerName);
    }
}
