/*
 * Describes one supported device; imageUrl is optional and defaults to null.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist

data class SupportedPeripheral(
    val peripheralID: Int,
    val peripheralType: String,
    val model: String,
    val manufacturer: String,
    val imageUrl: String? = null,
)
