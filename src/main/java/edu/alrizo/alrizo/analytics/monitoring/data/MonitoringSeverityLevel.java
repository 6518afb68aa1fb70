/*
 * Three severity levels, with integer values rising from 0 for INFO to 2 for CRITICAL.
 */
package edu.alrizo.alrizo.analytics.monitoring.data;

public enum MonitoringSeverityLevel {

    INFO(0),
    WARNING(1),
    CRITICAL(2);

    private final int value;

    MonitoringSeverityLevel(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
