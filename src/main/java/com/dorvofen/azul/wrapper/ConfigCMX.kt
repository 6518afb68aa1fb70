package com.dorvofen.azul.wrapper

import java.util.HashMap

import kotlin.jvm.JvmField

/**
 * Settings for the CMX provider. Every field is public and mutable, and every field starts at an
 * inert default: inactive, no venue and zero for each numeric setting.
 */
class ConfigCMX {
    /**
     * True if the IL provider is active
     */
    @JvmField
    var active: Boolean = false
    /**
     * Venue ID from Blue Dot registration
     */
    @JvmField
    var venueGuid: String? = null
    /**
     * Confidence factor (in meters) of the CMX data
     */
    @JvmField
    var confidenceFactor: Double = 0.0
    /**
     * Minimum number of seconds of continuously receiving stationary updates before considered stationary
     */
    @JvmField
    var minimalStationaryTime: Double = 0.0
    /**
     * Maximum number of seconds after receiving the last update that the provided location is returned before lingering
     */
    @JvmField
    var maximumLingeringTime: Double = 0.0
    /**
     * A mapping of floor IDs from CMX-code to Blue Dot floorIDs
     */
    @JvmField
    var floorIDMapping: MutableMap<String, Long> = HashMap()

    /**
     * Get a string representation of this object
     */
    override fun toString(): String {
        // The floor mapping is appended outside the template. Its text is whatever the map's own
        // toString produces.
        return "CONFIG_CMX = [\n\tactive = $active\n\tvenueGuid = $venueGuid\n\tconfidenceFactor = $confidenceFactor\n\tminimalStationaryTime = $minimalStationaryTime\n\tmaximumLingeringTime = $maximumLingeringTime\n\tfloorIDMapping = " + floorIDMapping + "\n]"
    }
}
