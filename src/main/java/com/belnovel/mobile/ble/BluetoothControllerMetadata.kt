/*
 * Describes a controller: its identifier, device information entries, and optional manufacturer
 * and model.
 */
package com.belnovel.mobile.ble

data class BluetoothControllerMetadata(
    val identifier: String,
    val deviceInformation: Map<String, String>,
    val manufacturer: String? = null,
    val model: String? = null
)
