package edu.alrizo.alrizo.ui.home.header

/**
 * The home screen's greeting: a title for the time of day and the patient, the welcome line of the
 * account being viewed, and whether a tap may switch accounts.
 */
data class HeaderItem(
    val title: String,
    val subtitle: String? = null,
    val hasMultipleAccounts: Boolean = false,
)
