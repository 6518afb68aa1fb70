/*
 * Converts integer codes into how a reading was entered, PATIENT_ENTERED (1) or DEVICE_SYNCED (2);
 * toEntryType does a linear scan and returns PATIENT_ENTERED for any unmatched code, never null.
 */
package epic.mychart.android.library.trackmyhealth.enums;

/**
 * An enum to determine how a reading was entered.
 */
public enum FlowsheetEntryType {
    PATIENT_ENTERED (1),
    DEVICE_SYNCED (2);

    private final int _value;
    public static FlowsheetEntryType toEntryType(int value) {
        for (FlowsheetEntryType type : FlowsheetEntryType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return PATIENT_ENTERED;
    }
    private FlowsheetEntryType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
