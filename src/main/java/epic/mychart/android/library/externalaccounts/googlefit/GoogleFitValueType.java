package epic.mychart.android.library.externalaccounts.googlefit;

/**
 * The kind of number a Google Fit data point holds, named by the field of the point's value
 * object that carries it.
 */
public enum GoogleFitValueType {
    INTEGER_VALUE("intVal"),
    FLOAT_POINT_VALUE("fpVal");

    private final String valueTypeString;

    GoogleFitValueType(String valueTypeString) {
        this.valueTypeString = valueTypeString;
    }

    /**
     * @return the name of the field holding the value
     */
    public String getValueTypeString() {
        return valueTypeString;
    }
}
