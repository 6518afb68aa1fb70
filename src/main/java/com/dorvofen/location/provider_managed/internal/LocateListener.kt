package com.dorvofen.location.provider_managed.internal

import com.dorvofen.azul.wrapper.BeaconReading

/**
 * Receives each batch of beacon readings; the list may be empty if a scan saw nothing.
 */
interface LocateListener {
    /**
     * Called when beacon readings are received.
     * @param beacons The received beacon readings.
     */
    fun onBeaconsReceived(beacons: List<BeaconReading>)
}
