package com.dorvofen.azul.wrapper

import kotlin.jvm.JvmField

/**
 * Wrapper class for GPS provider settings
 */
class ConfigGPS {
    /**
     * Whether or not the provider is active
     */
    @JvmField
    var active: Boolean = false
    /**
     * Radius in which estimate is considered valid
     */
    @JvmField
    var acceptanceRadius: Double = 0.0
    /**
     * Minimum number of seconds of receiving estimates within the acceptance radius before considered stationary
     */
    @JvmField
    var minimalAcquisitionTime: Double = 0.0
    /**
     * Maximum number of seconds after receiving the last update that the provided location is returned before lingering
     */
    @JvmField
    var maximumLingeringTime: Double = 0.0
    /**
     * Confidence factor (in meters) of the GPS data
     */
    @JvmField
    var confidenceFactor: Double = 0.0

    /**
     * Get a string representation of this object
     */
    override fun toString(): String {
        // The field order here differs from the declaration order. The confidence factor is
        // printed second.
        return "CONFIG_GPS = [\n\tactive = $active\n\tconfidenceFactor = $confidenceFactor\n\tacceptanceRadius = $acceptanceRadius\n\tminimalAcquisitionTime = $minimalAcquisitionTime\n\tmaximumLingeringTime = $maximumLingeringTime\n]"
    }
}
