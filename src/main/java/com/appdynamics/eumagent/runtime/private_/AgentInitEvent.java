/*
 * Marks agent initialization as a "system-event" record with the single field event set to "Agent
 * Init"; the no-argument constructor stamps the current time.
 */
package com.appdynamics.eumagent.runtime.private_;

import com.appdynamics.repacked.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A message that the agent has just been initialized.
 */
public class AgentInitEvent extends RecipientFormatter {
    public AgentInitEvent(Timestamp timestamp) {
        super("system-event", timestamp);
    }

    public AgentInitEvent() {
        this(new Timestamp());
    }

    @Override
    public final void writeFields(JsonWriter writer) throws IOException {
        writer.name("event").value("Agent Init");
    }
}
