/*
 * Wraps a mutable list of PairedDevice records that callers edit in place.
 */
package edu.alrizo.alrizo.ui.connecteddevices

data class PairedDevices(
    val pairedDevices: MutableList<PairedDevice>
)
