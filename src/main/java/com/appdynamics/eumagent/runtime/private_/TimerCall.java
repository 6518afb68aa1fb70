package com.appdynamics.eumagent.runtime.private_;

/**
 * A timer call is a call to <code>AgentImpl</code> made outside this component
 * to report that a timer has started or ended some point in the application.
 */
public class TimerCall {
    public final String name;
    /**
     * Chooses which branch of TimerTracker handles the call.
     */
    public final boolean stop;   // true if the timer is stopped, false if it is started
    public final Timestamp timestamp;   // timer time stamp

    /**
     * The timer call constructor.
     */
    public TimerCall(String name, boolean stop, Timestamp timestamp) {
        this.name = name;
        this.stop = stop;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TimerCall{");
        // The name is inserted without escaping, so quotes in it produce invalid JSON-like text.
        sb.append("\"name\":\"").append(name).append('\"');
        sb.append(",\"stop\":").append(stop);
        sb.append('}');
        return sb.toString();
    }
}
