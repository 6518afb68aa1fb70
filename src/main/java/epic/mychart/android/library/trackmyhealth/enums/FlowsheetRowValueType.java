/*
 * Maps row value-type codes NUMERIC (1), STRING (2) and CUSTOM_LIST (8) to constants;
 * toRowValueType matches exactly, so codes 3 through 7 or any other unmatched value fall back to
 * NUMERIC.
 */
package epic.mychart.android.library.trackmyhealth.enums;

/**
 * An enum to specify value type for a flowsheet row.
 */
public enum FlowsheetRowValueType {
    NUMERIC (1),
    STRING (2),
    CUSTOM_LIST (8);

    private final int _value;
    public static FlowsheetRowValueType toRowValueType(int value) {
        for (FlowsheetRowValueType type : FlowsheetRowValueType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return NUMERIC;
    }
    private FlowsheetRowValueType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
