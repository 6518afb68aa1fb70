package com.dorvofen.azul.wrapper

import java.util.Hashtable

import kotlin.jvm.JvmField

/**
 * Settings for the IndoorAtlas provider
 */
class ConfigIndoorAtlas {
    /**
     * Whether or not the provider is active
     */
    @JvmField
    var active: Boolean = false
    /**
     * Name of the API key for IndoorAtlas
     */
    @JvmField
    var apiKey: String? = null
    /**
     * Confidence factor (in meters) of the IL data
     */
    @JvmField
    var confidenceFactor: Double = 0.0
    /**
     * Seconds of continuously receiving stationary updates before considered stationary
     */
    @JvmField
    var minimalAcquisitionTime: Double = 0.0
    /**
     * Name of the secret for IndoorAtlas
     */
    @JvmField
    var secret: String? = null
    /**
     * A mapping from floor names (input) to floor IDs (output)
     */
    @JvmField
    var floorIDMapping = Hashtable<String, Long>()
}
