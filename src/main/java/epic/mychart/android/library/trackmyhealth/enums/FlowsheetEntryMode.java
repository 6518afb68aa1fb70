/*
 * Maps integer entry-mode codes to NORMAL (1) or DAY (2); toEntryMode scans the constants and
 * falls back to NORMAL, so an unknown code such as 0 or 5 never yields null.
 */
package epic.mychart.android.library.trackmyhealth.enums;

/**
 * An enum to specify which entry mode is active.
 */
public enum FlowsheetEntryMode {
    NORMAL (1),
    DAY (2);

    private final int _value;
    public static FlowsheetEntryMode toEntryMode(int value) {
        for (FlowsheetEntryMode mode : FlowsheetEntryMode.values()) {
            if (mode.getValue() == value) {
                return mode;
            }
        }
        return NORMAL;
    }
    private FlowsheetEntryMode(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
