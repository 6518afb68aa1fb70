package epic.mychart.android.library.externalaccounts.shared.enums;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * Represents the results of a sync operation for flowsheet readings.
 *
 */
public enum FlowsheetReadingsSyncResult {
    SUCCESS("SUCCESS"),
    FAILURE("FAILURE"),
    // A partial success results when at least one enabled row has been synced and at least one has not
    PARTIAL_SUCCESS("PARTIAL-SUCCESS"),
    // An invalid data result occurs when at least one row reported invalid data and no row reported a failure.
    INVALID_DATA("INVALID-DATA"),
    TIMEOUT("TIMEOUT"),
    // A disconnected or bad version result makes the client cancel the scheduled sync and unlink the account.
    DISCONNECTED("DISCONNECTED"),
    BAD_VERSION("BADVERSION"),
    NO_NETWORK("NO-NETWORK"),
    NETWORK_ERROR("NETWORK-ERROR"),
    SERVER_ERROR("SERVER-ERROR"),
    UNKNOWN_ERROR("UNKNOWN-ERROR");

    /**
     * Serialized wire form, which differs from the constant name for several values, such as
     * PARTIAL-SUCCESS and BADVERSION.
     */
    private final String _value;

    FlowsheetReadingsSyncResult(String value) {
        _value = value;
    }

    /**
     * Converts a serialized result into the enum value it represents.
     * @param syncResult The string value of an enum
     * @return An enum corresponding to the result passed in, or FAILURE, if the result does
     * not match any value of the enum.
     */
    public static FlowsheetReadingsSyncResult toSyncResult(String syncResult) {
        for (FlowsheetReadingsSyncResult result : FlowsheetReadingsSyncResult.values()) {
            // Case is ignored, so "success" also maps to SUCCESS; a null input matches nothing and
            // falls through to FAILURE.
            if (result.getValue().equalsIgnoreCase(syncResult)) {
                return result;
            }
        }
        // Any unrecognized string is treated as a plain failure instead of throwing.
        return FAILURE;
    }

    /**
     * Returns a localized message with the application name filled in; SUCCESS and DISCONNECTED
     * have no message and return an empty string.
     */
    public String getErrorMessage(Context context) {
        int messageResId;
        String appName = MyChartManager.getApplicationName(context);

        switch (this) {
            case FAILURE:
                messageResId = R.string.wp_background_sync_failure_message;
                break;
            case PARTIAL_SUCCESS:
                messageResId = R.string.wp_background_sync_partial_success_message;
                break;
            case INVALID_DATA:
                messageResId = R.string.wp_background_sync_invalid_data_message;
                break;
            case BAD_VERSION:
                messageResId = R.string.wp_background_sync_upgrade_message;
                break;
            case NO_NETWORK:
                messageResId = R.string.wp_background_sync_no_network_message;
                break;
            // A timeout is shown to the user the same way as a network error.
            case TIMEOUT:
            case NETWORK_ERROR:
                messageResId = R.string.wp_background_sync_network_error_message;
                break;
            case SERVER_ERROR:
                messageResId = R.string.wp_background_sync_server_error_message;
                break;
            case UNKNOWN_ERROR:
                messageResId = R.string.wp_background_sync_unknown_error_message;
                break;
            default:
                return "";
        }

        return context.getString(messageResId, appName);
    }

    public String getValue() {
        return _value;
    }
}
