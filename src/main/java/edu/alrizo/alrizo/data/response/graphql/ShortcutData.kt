/*
 * Carries the shortcut list held in a shortcut response's data field.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.model.graphql.Shortcut

data class ShortcutData (
    val shortcuts: List<Shortcut>
)
