/*
 * UI state for the messages screen; both parts default to null.
 */
package edu.alrizo.alrizo.ui.messages

data class MessageScreenState(
    val screenData: MessageScreenData? = null,
    val quickOptions: List<QuickOptionCell>? = null,
)
