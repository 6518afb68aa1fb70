package com.dorvofen.azul.wrapper

import java.util.Hashtable

import kotlin.jvm.JvmField

/**
 * Settings for the Prism provider. Unlike the other providers, it ships with non-zero defaults,
 * including a 0.95 confidence factor.
 */
class ConfigPrism {
    /**
     * Whether or not this provider is active
     */
    @JvmField
    var active: Boolean = false
    /**
     * Confidence factor (in meters) of the Prism data
     */
    @JvmField
    var confidenceFactor = 0.95
    /**
     * Forced floor ID
     */
    @JvmField
    var floorId: Long = -1
    /**
     * Time window for inputs while actively moving
     */
    @JvmField
    var movingMaxWindow = 5.0
    /**
     * This is the stationary counterpart of movingMaxWindow, with a 20 second default.
     */
    @JvmField
    var stationaryMaxWindow = 20.0
    /**
     * Path to the reference file for Prism
     */
    @JvmField
    var referenceFile = ""
    /**
     * Path to the test file used for internal testing
     */
    @JvmField
    var testFile = ""
    /**
     * Maximum Euclidean stability score
     */
    @JvmField
    var euclideanMaxScore = 999.0
    /**
     * A map of Prism floor names (input) to Blue Dot floor IDs (output)
     */
    @JvmField
    var floorIDMapping = Hashtable<String, String>()

    /**
     * Type of chirp transformation
     */
    val ChirpTransformation_PCT_Mean = "PCT_Mean"
    /**
     * These options are instance properties, just like the ELM option values.
     */
    val ChirpTransformation_PCT_Median = "PCT_Median"
    val ChirpTransformation_PCT_Loudest = "PCT_Loudest"
    val ChirpTransformation_PCT_Weighted = "PCT_Weighted"
    /**
     * The default transformation is PCT_Mean.
     */
    @JvmField
    var chirpTransformation = ChirpTransformation_PCT_Mean

    /**
     * Get a String representation of this object
     */
    override fun toString(): String {
        // Both file paths default to the empty string. The floor mapping's values are Strings,
        // whereas other providers map floors to Long IDs.
        return "CONFIG_PRISM = [\n\tactive = $active\n\tconfidenceFactor = $confidenceFactor\n\tfloorId = $floorId\n\tmovingMaxWindow = $movingMaxWindow\n\tstationaryMaxWindow = $stationaryMaxWindow\n\treferenceFile = $referenceFile\n\ttestFile = $testFile\n\teuclideanMaxScore = $euclideanMaxScore\n\tchirpTransformation = $chirpTransformation\n\tfloorIdMapping = "+floorIDMapping+"\n]"
    }
}
