/*
 * Translates external-source codes, given as an int or a numeric string, into constants, and turns
 * a constant back into a string with getString; every lookup that fails resolves to UNKNOWN (-1)
 * rather than null.
 */
package epic.mychart.android.library.trackmyhealth.enums;

/**
 * An enum of possible external sources for flowsheet readings.
 */
public enum FlowsheetReadingExternalSource {
    UNKNOWN (-1),
    APPLE_HEALTH_KIT (1),
    WITHINGS (2),
    FITBIT (3),
    GOOGLE_FIT (4),
    FHIR (5),
    HEALTH_CONNECT (6),
    BLUETOOTH_LOW_ENERGY (7);

    private final int _value;

    public static FlowsheetReadingExternalSource getExternalSource(int value) {
        for (FlowsheetReadingExternalSource source : FlowsheetReadingExternalSource.values()) {
            if (source.getValue() == value) {
                return source;
            }
        }
        return UNKNOWN;
    }

    /**
     * A null or non-numeric string makes parseInt throw NumberFormatException, which maps to
     * UNKNOWN; "3" parses and resolves to FITBIT, while "9" parses but matches nothing and also
     * gives UNKNOWN.
     */
    public static FlowsheetReadingExternalSource getExternalSource(String source) {
        try {
            return getExternalSource(Integer.parseInt(source));
        } catch (NumberFormatException e) {
            return UNKNOWN;
        }
    }

    private FlowsheetReadingExternalSource(int value) {
        _value = value;
    }

    /**
     * Renders the code in decimal so getExternalSource(String) can read it back, e.g. WITHINGS
     * gives "2".
     */
    public String getString() {
        return Integer.toString(_value);
    }

    public int getValue() {
        return _value;
    }
}
