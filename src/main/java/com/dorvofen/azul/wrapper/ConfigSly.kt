package com.dorvofen.azul.wrapper

import java.util.HashMap

import kotlin.jvm.JvmField

/**
 * Settings for the Sly provider. The customer and map keys stay null until they are assigned.
 */
class ConfigSly {
    /**
     * Unique string identifying your organization. Provided by Sly for configuration of the SDK
     */
    @JvmField
    var customerId: String? = null
    /**
     * The key provided by Sly for the map that the device is currently in. This key is a combination of the customer name and the facility ID.
     */
    @JvmField
    var mapKey: String? = null
    /**
     * Whether or not this provider is active
     */
    @JvmField
    var active: Boolean = false
    /**
     * Acceptance radius (in meters) for receiving estimates
     */
    @JvmField
    var acceptanceRadius: Double = 0.0
    /**
     * Confidence factor (in meters) for received data
     */
    @JvmField
    var confidenceFactor: Double = 0.0
    /**
     * A mapping from floor IDs provided by Sly (input) to IDs used by Blue Dot (output)
     */
    @JvmField
    var floorIDMapping = HashMap<String, Long>()

    /**
     * Get a string representation of this object
     */
    override fun toString(): String {
        // This output also includes customerId and mapKey. Avoid printing it anywhere those values
        // must not appear.
        return "CONFIG_SLY = [\n\tactive = $active\n\tconfidenceFactor = $confidenceFactor\n\tacceptanceRadius = $acceptanceRadius\n\tcustomerId = $customerId\n\tmapKey = $mapKey\n\tfloorIDMapping = " + floorIDMapping + "\n]"
    }
}
