/*
 * Lists the app's feature switches, each pairing a string id used for lookup with a readable
 * description and a fallback value. findByKey turns an external key string back into its constant
 * by matching the id, not the enum name.
 */
package edu.alrizo.alrizo.utility.featureflags

// enum with all the features that the app supports
enum class Flag(val id: String, val description: String, val defaultValue: Any?) {
    /**
     * defaultValue is typed Any?, so callers must cast it. Every entry here uses a Boolean, and
     * only the first two default to true.
     */
    REACT_NATIVE_EXPERIENCE_FLAG(id = "release_rn_experience", description = "Release flag for switching between legacy and React Native Experience.", defaultValue = true),
    REACT_NATIVE_APP_DYNAMICS_FLAG(id = "release_appdynamics_rn", description = "Release flag for enabling app dynamics in React Native", defaultValue = true),
    SMART_DEVICE_NOTIFICATIONS_FLAG(id = "release_smartdevice_notifications", description = "Release flag for connected device smart device notifications", defaultValue = false),
    TEST_RESULTS_EXPERIENCE_FLAG(id = "release_testresults_experience", description = "Release flag for test results experience", defaultValue = false),
    BELNOVEL_EXPERIENCE_FLAG(id = "release_belnovel_experience", description = "Release flag for Belnovel Experience", defaultValue = false),
    COMMUNICATION_PREFERENCES_FLAG(id = "release_communication_preferences", description = "Release flag for communication preferences", defaultValue = false),
    FINANCIAL_COUNSELING_FLAG(id = "release_financial_counseling", description = "Release flag for financial counseling", defaultValue = false),
    RELEASE_ACCOUNT_CREATION_FLAG(id = "release_account_creation", description = "Release flag for account creation", defaultValue = false),
    RELEASE_APIGEE_TRANSITION(id = "release_apigee_transition", description = "Release flag for the transition to the Apigee X gateway", defaultValue = false),
    SHOW_HEALTH_SUMMARY_FLAG(id = "release_health_summary", description = "Release flag for showing the health summary", defaultValue = false);

    companion object {
        fun findByKey(key: String): Flag? {
            // Scans all entries in declaration order, and an unknown or differently cased key
            // yields null. For example, "release_account_creation" returns
            // RELEASE_ACCOUNT_CREATION_FLAG, while "RELEASE_ACCOUNT_CREATION_FLAG" returns null.
            return values().find { it.id == key }
        }
    }
}
