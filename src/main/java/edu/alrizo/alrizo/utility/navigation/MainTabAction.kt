package edu.alrizo.alrizo.utility.navigation

enum class MainTabAction(val value: String) {
    ACTION_PATIENT_TAB("ACTION_OPEN_PATIENT_TAB"),
    ACTION_REQUEST_TAB("ACTION_OPEN_REQUEST_TAB"),
    ACTION_SEARCH_TAB("ACTION_OPEN_SEARCH_TAB"),
    ACTION_START_LOGIN_ACTIVITY("ACTION_START_LOGIN_ACTIVITY"),
    ACTION_START_PATIENT_ACTIVITY("ACTION_START_PATIENT_ACTIVITY"),
    ACTION_TODAY_TAB("ACTION_OPEN_TODAY_TAB"),
    ACTION_TODAY_TAB_WITH_RELOAD("ACTION_RELOAD_AND_OPEN_TODAY_TAB");

    companion object {
        /**
         * Keyed by value, not enum name; if two values were equal, associateBy would keep the
         * later entry.
         */
        private val map = values().associateBy(MainTabAction::value);

        // Returns the action with the given value, or an empty string if there is none
        fun from(type: String) = map[type] ?: "" as Any
    }
}
