package epic.mychart.android.library.api.enums

import android.content.Context

import epic.mychart.android.library.R
import epic.mychart.android.library.springboard.BaseFeatureType

enum class WPAPIDeepLinkExecuteResult {
    /**
     * The deep link was executed successfully.
     */
    ExecuteSuccess,

    /**
     * The deep link failed to be executed for an unknown reason.
     */
    ExecuteFailedUnknown,

    /**
     * The deep link targets a feature that is not supported.
     */
    ExecuteFailedUnsupported,

    /**
     * Failed because the user is not authenticated or security components are not populated.
     */
    ExecuteFailedNoSecurity,

    /**
     * The URL is not valid.
     */
    ExecuteFailedBadUrl,

    /**
     * An attempt was made to execute a deep link that doesn't belong to the current patient.
     */
    ExecuteFailedPatientNotCurrent,

    /**
     * Failed due to a patient being required and the given patient cannot be found.
     */
    ExecuteFailedPatientNotFound,

    /**
     * An attempt was made to link to an organization that does not match the configured one.
     */
    ExecuteFailedMismatchedOrganization,

    /**
     * The deep link could not be executed.
     */
    ExecuteFailedUnableToExecute,

    /**
     * The deep link targets an H2G feature that is not supported.
     */
    ExecuteFailedH2GUnsupported,

    /**
     * The deep link failed because of a logout.
     */
    ExecuteFailedLogout,

    /**
     * The deep link requires the user to log in to execute.
     */
    ExecutePendingLogin,

    /**
     * The deep link is waiting for data to be retrieved.
     */
    ExecutePendingRetrievingData,

    /**
     * The external deep link is not supported.
     */
    ExecuteFailedExternalLinkUnsupported,

    /**
     * Invalid push notification deep link format provided
     */
    ExecuteFailedInvalidPushNotificationFormat,

    /**
     * Another deep link is already running
     */
    ExecuteFailedOtherDeepLinkInProgress,

    /**
     * Security components are not current
     */
    ExecuteFailedSecurityOutOfDate,

    /**
     * Security components being updated
     */
    ExecutePendingUpdatedSecurity,

    /**
     * Called execute deep link off the UI thread
     */
    ExecuteFailedNotOnUIThread,

    /**
     * Could not find an ActivityContext instance
     */
    ExecuteFailedNotInActivityContext;

    /** Returns the error message for this result, if one exists. */
    fun getErrorMessage(context: Context): String {
        // Only four results map to a message; every other result, including success and the
        // pending states, returns an empty string.
        return when(this) {
            ExecuteFailedNoSecurity -> context.getString(R.string.wp_deeplink_nosecurity)
            // These three share the generic not-supported text, so the user cannot tell them
            // apart.
            ExecuteFailedUnknown,
            ExecuteFailedUnsupported,
            ExecuteFailedUnableToExecute -> context.getString(R.string.wp_deeplink_notsupported)
            ExecuteFailedSecurityOutOfDate -> context.getString(R.string.wp_deeplink_security_out_of_date)
            else -> ""
        }
    }

    companion object {
        /**
         * Returns the appropriate error result for a given part of our application
         */
        @JvmStatic
        fun getResult(type: BaseFeatureType?): WPAPIDeepLinkExecuteResult? {

            // Order matters: UNSUPPORTED and LOGOUT are tested before the flags, and security is
            // tested before server and feature support, so a feature lacking several gets
            // ExecuteFailedNoSecurity.
            val result = when {
                type == null -> ExecuteFailedUnknown
                type == BaseFeatureType.UNSUPPORTED -> ExecuteFailedUnsupported
                type == BaseFeatureType.LOGOUT -> ExecuteFailedLogout
                !type.isSecurityEnabled -> ExecuteFailedNoSecurity
                !type.isServerSupported -> ExecuteFailedUnsupported
                !type.isFeatureEnabled -> ExecuteFailedUnsupported
                else -> null
            }

            // Null means no error was found and the feature may be opened.
            return result
        }
    }
}
