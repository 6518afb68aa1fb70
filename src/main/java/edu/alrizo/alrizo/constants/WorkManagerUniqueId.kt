/*
 * Holds one string constant, inside a companion object, whose value matches its own name.
 */
package edu.alrizo.alrizo.constants

class WorkManagerUniqueId {

    companion object {
        const val CONTENT_NOTIFICATIONS = "CONTENT_NOTIFICATIONS"
    }
}
