/*
 * Records one activity lifecycle step as the class name and integer step given by instrumentation,
 * stamped at creation.
 */
package com.appdynamics.eumagent.runtime.private_;

/**
 * An Activity lifecycle step reported by instrumentation.
 */
public class ActivityLifecycleCall {
    public final int step;
    public final String className;
    public final Timestamp timestamp;

    /**
     * The activity lifecycle call constructor.
     */
    public ActivityLifecycleCall(String className, int step) {
        this.className = className;
        this.step = step;
        // The timestamp is taken when the object is built, not when the step happened.
        this.timestamp = new Timestamp();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ActivityLifecycleEvent{");
        // step is an int but is written inside quotes, so it appears as a JSON string, e.g.
        // "step":"3".
        sb.append("\"step\":\"").append(step).append('\"');
        sb.append(",\"className\":\"").append(className).append('\"');
        sb.append(",\"timestamp\":").append(timestamp);
        sb.append('}');
        return sb.toString();
    }
}
