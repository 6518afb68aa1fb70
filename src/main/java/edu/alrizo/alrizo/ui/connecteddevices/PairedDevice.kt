/*
 * Holds one device's id plus its latest reading text and date, all editable.
 */
package edu.alrizo.alrizo.ui.connecteddevices

data class PairedDevice(
    val id: Int,
    var hasReading: Boolean,
    var lastReading: String,
    var readingDate: String
)
