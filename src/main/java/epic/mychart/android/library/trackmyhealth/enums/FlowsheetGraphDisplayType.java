package epic.mychart.android.library.trackmyhealth.enums;

/**
 * An enum representing which state the graph should be displayed in.
 *
 * {@link #DATA_DISPLAYED}
 * {@link #EMPTY_TAP_TO_ADD_READINGS}
 * {@link #EMPTY_NO_DATA}
 * {@link #EMPTY_NO_DATA_IN_RANGE}
 *
 */
public enum FlowsheetGraphDisplayType {
    /**
     * The order here differs from the class comment's list; code using ordinal() would see this
     * declared order.
     */
    DATA_DISPLAYED,
    EMPTY_NO_DATA_IN_RANGE,
    EMPTY_TAP_TO_ADD_READINGS,
    EMPTY_NO_DATA
}
