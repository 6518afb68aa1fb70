/*
 * Pairs a Feature with an action to take on it and a section title that defaults to empty;
 * Action.tryParse maps a raw string to an Action.
 */
package edu.alrizo.alrizo.ui.model

import androidx.compose.runtime.internal.StabilityInferred
import edu.alrizo.alrizo.data.model.Feature

@StabilityInferred(parameters = 0)
class FeatureAction(
    val feature: Feature,
    val action: Action,
    val sectionTitle: String = ""
) {
    @Suppress("unused")
    enum class Action(val id: String) {
        UNKNOWN("UNKNOWN"),
        FAVORITE("FAVORITE");

        companion object {
            /**
             * Matches ids case-insensitively, so "favorite" gives FAVORITE; any unmatched string
             * gives UNKNOWN rather than throwing.
             */
            internal fun tryParse(id: String): Action {
                return values().firstOrNull {
                    it.id.equals(id, ignoreCase = true)
                } ?: return UNKNOWN
            }
        }
    }
}
