package epic.mychart.android.library.api.enums;

/**
 * The outcome of a call that produces a url.
 */
public enum WPAPIUrlResult {
    /**
     * The url was produced.
     */
    SUCCESS,

    /**
     * The call failed and produced no url.
     */
    FAILURE
}
