package com.dorvofen.azul.wrapper

import kotlin.jvm.JvmField

/**
 * Settings for ELM, which chooses between provider estimates. Its defaults are a 5 second window
 * while moving and a 30 second window while stationary.
 */
class ConfigELM {

    /**
     * Time window for inputs while actively moving
     */
    @JvmField
    var movingMaxWindow = 5.0
    /**
     * Time window for inputs while stationary
     */
    @JvmField
    var stationaryMaxWindow = 30.0

    // Stationary behavior types
    val ELMStationaryBehaviorType_AS_IF_MOVING = "AS_IF_MOVING"
    /**
     * These option values are per-instance read-only properties, not constants. Other code has to
     * reach them through an instance.
     */
    val ELMStationaryBehaviorType_LOCK_IN_PLACE = "LOCK_IN_PLACE"
    val ELMStationaryBehaviorType_AVG_ALL = "AVG_ALL"
    /**
     * Only this behavior is named for a window near the stop. The inclusionRadius setting
     * describes that kind of window.
     */
    val ELMStationaryBehaviorType_AVG_WITHIN_N_OF_STOP = "AVG_WITHIN_N_OF_STOP"
    /**
     * Type of stationary behavior
     */
    @JvmField
    var stationaryBehavior = ELMStationaryBehaviorType_AVG_ALL

    // Provider selection types
    val ElmProviderSelectionType_EST_Mean = "EST_Mean"
    /**
     * The default selection keeps the single most confident estimate instead of averaging all of
     * them.
     */
    val ElmProviderSelectionType_EST_MostConfident = "EST_MostConfident"
    /**
     * Type of behavior to use when choosing between the multiple estimates available
     */
    @JvmField
    var providerSelectionType = ElmProviderSelectionType_EST_MostConfident

    /**
     * Window size (in seconds) to be considered when in stationary mode, prior to the calculated stop time
     */
    @JvmField
    var inclusionRadius = 3
    /**
     * The floor ID that ELM should use before any location updates have been received
     */
    @JvmField
    var defaultFloorId: Long = -1

    /**
     * Get a string representation of this object
     */
    override fun toString(): String {
        // The -1 default for defaultFloorId stands for no floor chosen before any update arrives.
        return "CONFIG_ELM = [\n\tmovingMaxWindow = $movingMaxWindow\n\tstationaryMaxWindow = $stationaryMaxWindow\n\tstationaryBehavior = $stationaryBehavior\n\tproviderSelectionType = $providerSelectionType\n\tinclusionRadius = $inclusionRadius\n\tdefaultFloorId = $defaultFloorId\n]"
    }
}
