/*
 * Holds the four display strings for the messages screen and its card.
 */
package edu.alrizo.alrizo.ui.messages

data class MessageScreenData(
    val screenHeader: String,
    val screenBody: String,
    val cardHeader: String,
    val cardBody: String,
)
