package epic.mychart.android.library.trackmyhealth;

/**
 * The health data type of a flowsheet row that can be synced from Google Fit, by the server's
 * health metric code (the codes HealthMetricMapper names). Codes of other types map to UNKNOWN.
 */
public enum FlowsheetDataType {
    UNKNOWN(-1),
    HEIGHT(32000),
    WEIGHT(32001),
    BODY_FAT_PERCENTAGE(32004),
    PULSE(32005),
    BODY_TEMPERATURE(32006),
    SYSTOLIC(32007),
    DIASTOLIC(32008),
    OXYGEN_SATURATION(32010),
    BLOOD_GLUCOSE(32012),
    STEPS(32018),
    DISTANCE(32019);

    private final int value;

    FlowsheetDataType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return true for every type Google Fit records, that is every type but UNKNOWN.
     */
    public boolean isGoogleFitRow() {
        return this != UNKNOWN;
    }

    public static FlowsheetDataType toDataType(int value) {
        for (FlowsheetDataType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
