package com.dorvofen.azul.wrapper

import com.dorvofen.location.provider_managed.wrapper.IndoorLocation

import java.util.HashMap

import kotlin.jvm.JvmField
import kotlin.jvm.JvmSuppressWildcards

/**
 * Wrapper class for VBLE settings
 */
class ConfigVble {

    /**
     * Whether or not this provider is active
     */
    @JvmField
    var active: Boolean = false
    /**
     * The confidence factor (in meters) for the VBLE data
     */
    @JvmField
    var confidenceFactor: Double = 0.0
    /**
     * The SDK key provided by VBLE to enable the SDK
     */
    @JvmField
    var mobileSdkKey: String? = null
    /**
     * A mapping from floor IDs provided by VBLE (input) to IDs used by Blue Dot (output)
     */
    @JvmField
    var floorIDMapping: Map<String, Long> = HashMap()
    /**
     * The type of VBLE device
     */
    @JvmField
    var type: Int = 0
    /**
     * A nested map from floor IDs (input) to reference-point IDs (input) to Blue Dot locations (output)
     */
    @JvmField
    @JvmSuppressWildcards var referencePointsMapping: Map<Long, Map<String, IndoorLocation>> = HashMap()

    /**
     * These are the codes accepted by the type field.
     */
    companion object {
        // This is the default value of type.
        const val BEACONPOINT = 0
        const val MIST = 1
    }

    /**
     * Get a string representation of this object
     */
    override fun toString(): String {
        // Any value other than BEACONPOINT is printed as MIST, including codes that are not
        // defined.
        return "CONFIG_VBLE = [\n\ttype = ${if(type==BEACONPOINT) "BEACONPOINT" else "MIST"}\n\tactive = $active\n\tconfidenceFactor = $confidenceFactor\n\tmobileSdkKey = $mobileSdkKey\n\tfloorIDMapping = $floorIDMapping\n\treferencePointsMapping = $referencePointsMapping\n]"
    }
}
