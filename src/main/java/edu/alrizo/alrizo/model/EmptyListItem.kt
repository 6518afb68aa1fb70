/*
 * Placeholder data whose five integer fields are mutable and default to null.
 */
package edu.alrizo.alrizo.model

data class EmptyListItem(
    var icon: Int? = null,
    var title: Int? = null,
    var subtitle: Int? = null,
    var message: Int? = null,
    var action: Int? = null
)
