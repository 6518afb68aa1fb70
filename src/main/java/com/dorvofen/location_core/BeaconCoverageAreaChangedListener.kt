package com.dorvofen.location_core

/**
 * When a user enters a location zone with beacon coverage, the onEnteredBeaconCoverageArea() method will be called.
 * When a user exits a location zone with beacon coverage, the onExitedBeaconCoverageArea() method will be called.
 *
 */
interface BeaconCoverageAreaChangedListener {
    /**
     * Method that gets called when a user enters a beacon coverage area.
     */
    fun onEnteredBeaconCoverageArea()

    /**
     * Method that gets called when a user exits a beacon coverage area.
     */
    fun onExitedBeaconCoverageArea()
}
