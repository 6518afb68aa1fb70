/*
 * Names navigation actions by string and maps a string back to its action, where the string is
 * each entry's value, not its constant name.
 */
package edu.alrizo.alrizo.ui.navigation

/**
 * Navigation actions, each identified by its string [value].
 */
enum class MainTabAction(val value: String) {
    ACTION_HOME_TAB("ACTION_OPEN_HOME_TAB"),
    ACTION_APPOINTMENTS_TAB("ACTION_OPEN_APPOINTMENTS_TAB"),
    ACTION_MESSAGES_TAB("ACTION_OPEN_MESSAGES_TAB"),
    ACTION_HEALTH_RECORD_TAB("ACTION_OPEN_HEALTH_RECORD_TAB"),
    ACTION_START_ACCOUNT_SECONDARY_ACTIVITY("ACTION_START_ACCOUNT_SECONDARY_ACTIVITY"),
    ACTION_START_APPOINTMENT_ACTIVITY("ACTION_START_APPOINTMENT_ACTIVITY"),
    ACTION_PRE_CHECK_IN ("ACTION_PRE_CHECK_IN"),
    ACTION_VIDEO_VISIT("ACTION_VIDEO_VISIT"),
    ACTION_HELLO_PATIENT("ACTION_HELLO_PATIENT"),
    ACTION_PATIENT_TAB("ACTION_OPEN_PATIENT_TAB"),
    ACTION_REQUEST_TAB("ACTION_OPEN_REQUEST_TAB"),
    ACTION_SEARCH_TAB("ACTION_OPEN_SEARCH_TAB"),
    ACTION_START_LOGIN_ACTIVITY("ACTION_START_LOGIN_ACTIVITY"),
    ACTION_START_PATIENT_ACTIVITY("ACTION_START_PATIENT_ACTIVITY"),
    ACTION_TODAY_TAB("ACTION_OPEN_TODAY_TAB"),
    ACTION_TODAY_TAB_WITH_RELOAD("ACTION_RELOAD_AND_OPEN_TODAY_TAB");

    companion object {
        /**
         * Keyed by value, so from("ACTION_OPEN_TODAY_TAB") gives ACTION_TODAY_TAB, while
         * from("ACTION_TODAY_TAB") gives the empty string, and callers get Any and must test for
         * MainTabAction.
         */
        private val map: Map<String, MainTabAction>

        // Returns the matching action, or an empty string when none matches.
        fun from(type: String): Any = map[type] ?: ""

        init {
            // Companion init runs after all entries exist, so values() is complete, and
            // associateBy would keep the last entry for a repeated value.
            map = values().associateBy(MainTabAction::value)
        }
    }
}
