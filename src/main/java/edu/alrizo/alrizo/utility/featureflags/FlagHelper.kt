package edu.alrizo.alrizo.utility.featureflags

// ------------------------------------------------------------
// Centralized Flag Accessors
// ------------------------------------------------------------

/**
 * Centralized helper for feature flag access.
 * Each accessor returns the flag's value, or the fallback when the flag has no Boolean default.
 */
object FlagHelper {
    /**
     * Whether communication preferences are enabled
     */
    fun hasCommunicationPreferences(fallback: Boolean? = null): Boolean? =
        Flag.COMMUNICATION_PREFERENCES_FLAG.booleanValue() ?: fallback

    /**
     * Whether financial counseling is enabled
     */
    fun hasFinancialCounseling(fallback: Boolean? = null): Boolean? =
        Flag.FINANCIAL_COUNSELING_FLAG.booleanValue() ?: fallback

    /**
     * Whether smart device notifications are enabled
     */
    fun isSmartDevice(fallback: Boolean? = null): Boolean? =
        Flag.SMART_DEVICE_NOTIFICATIONS_FLAG.booleanValue() ?: fallback

    /**
     * Whether the app should use Apigee X
     */
    fun isUsingApigeeX(fallback: Boolean? = false): Boolean? =
        Flag.RELEASE_APIGEE_TRANSITION.booleanValue() ?: fallback

    /**
     * Whether the new account creation flow is enabled
     */
    fun isUsingNewAccountCreation(fallback: Boolean? = null): Boolean? =
        Flag.RELEASE_ACCOUNT_CREATION_FLAG.booleanValue() ?: fallback

    /**
     * Whether health summary is enabled
     */
    fun showHealthSummary(fallback: Boolean? = null): Boolean? =
        Flag.SHOW_HEALTH_SUMMARY_FLAG.booleanValue() ?: fallback
}
