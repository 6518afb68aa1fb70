/*
 * Turns a flowsheet status code into ACTIVE (1) or COMPLETED (2) by scanning the constants; any
 * other code, including 0 or negatives, is treated as ACTIVE.
 */
package epic.mychart.android.library.trackmyhealth.enums;

/**
 * An enum to represent the flowsheet status.
 */
public enum FlowsheetStatus {
    ACTIVE (1),
    COMPLETED (2);

    private final int _value;

    public static FlowsheetStatus toStatus(int value) {
        for (FlowsheetStatus status : FlowsheetStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return ACTIVE;
    }

    private FlowsheetStatus(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
