/*
 * Describes one paired peripheral for display, with its labels and reading fields, and carries
 * click callbacks that receive the peripheral itself.
 */
package edu.alrizo.alrizo.ui.connecteddevices

import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Reading fields default to empty strings and false until set.
 */
data class PairedPeripheral(
    val deviceId: Int,
    val peripheralType: String,
    val manufacturer: String,
    val model: String,
    val imageUrl: String?,
    val disconnectLabel : VarArgResourceString,
    val takeReadingLabel : VarArgResourceString,
    var lastReading: String = "",
    var readingDate: String = "",
    var hasLastReading: Boolean = false,
    val onDisconnectClicked : (PairedPeripheral) -> Unit,
    val onTakeReadingClicked : (PairedPeripheral) -> Unit)
