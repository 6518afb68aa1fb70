/*
 * Groups fixed analytics labels into nested enums whose constants each carry a readable
 * description for events, interaction types, error kinds and navigation link kinds.
 */
package edu.alrizo.alrizo.utility

sealed class AnalyticsHelper {

    enum class EVENTS(val description: String) {
        ERRORS("errors")
    }

    enum class TYPES(val description: String) {
        CLICK("click")
    }

    enum class ERRORS(val description: String) {
        TECHNICAL("technical"),
        FIELD_VALIDATION("field validation")
    }

    enum class NAVIGATION(val description: String) {
        OUTBOUND_LINK("outbound links"),
        EMAIL_LINK("email"),
        CALL_LINK("click-to-call")
    }
}
