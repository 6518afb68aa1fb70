/*
 * Holds one quick option's title, launch path and sort order.
 */
package edu.alrizo.alrizo.ui.messages

data class QuickOptionCell(val optionTitle: String, val path: String, val sequenceId: Int)
