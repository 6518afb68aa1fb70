package com.dorvofen.location.provider_managed.internal.storage

import com.dorvofen.location.provider_managed.internal.io.IOHelper
import com.dorvofen.location.provider_managed.internal.io.IOHelperProvider
import java.io.File
import java.util.Locale

/**
 * Lays out each building's files as rootDir/bundles/<buildingId>/<name>; every path getter goes
 * through getBundleBase.
 */
internal class LocationRepository(private val rootDir: String) : Repository {

    // Fields
    /**
     * Bundle base path
     */
    private val base = rootDir + File.separator + "bundles"
    /**
     * File IO helper
     */
    private val ioHelper: IOHelper


    init {
        // Taken from the shared provider at construction, so any replacement helper must be set
        // before this object is created.
        ioHelper = IOHelperProvider.get()
    }

    // Public methods
    /**
     * Get the file system path of the building json data file for the provided building
     * @param   buildingId  The building
     * @return  The path of the building json data file
     */
    override fun getBuildingFile(buildingId: Long): File {
        // For root "/data", building 7 maps to "/data/bundles/7/building.json".
        val pathBuilder = StringBuilder()
            .append(getBundleBase(buildingId))
            .append(File.separator)
            .append(BUILDING_JSON)
        return ioHelper.getFile(pathBuilder.toString())
    }

    /**
     * Get the file system path of the points json data file for the provided building
     * @param   buildingId  The building
     * @return  The path of the points json data file
     */
    override fun getPointsFile(buildingId: Long): File {
        val pathBuilder = StringBuilder()
            .append(getBundleBase(buildingId))
            .append(File.separator)
            .append(POINTS_JSON)
        return ioHelper.getFile(pathBuilder.toString())
    }

    /**
     * Get the file system path of the segments json data file for the provided building
     * @param   buildingId  The building
     * @return  The path of the segments json data file
     */
    override fun getSegmentsFile(buildingId: Long): File {
        val pathBuilder = StringBuilder()
            .append(getBundleBase(buildingId))
            .append(File.separator)
            .append(SEGMENTS_JSON)
        return ioHelper.getFile(pathBuilder.toString())
    }

    /**
     * Get the file system path of the beacons json data file for the provided building
     * @param   buildingId  The building
     * @return  The path of the beacons json data file
     */
    override fun getBeaconsFile(buildingId: Long): File {
        val pathBuilder = StringBuilder()
            .append(getBundleBase(buildingId))
            .append(File.separator)
            .append(BEACONS_JSON)
        return ioHelper.getFile(pathBuilder.toString())
    }

    /**
     * Get the file system path of the fingerprint json data file for the provided building and floor
     * @param   buildingId  The building
     * @param   floorId     The floor
     * @return  The path of the fingerprint json data file
     */
    override fun getJsonFingerprintFile(buildingId: Long, floorId: Int): File {
        // Locale.US keeps the floor number in ASCII digits whatever the device locale; floor 2
        // gives "fingerprint_2.json" and floor -1 gives "fingerprint_-1.json".
        val pathBuilder = StringBuilder()
            .append(getBundleBase(buildingId))
            .append(File.separator)
            .append(String.format(Locale.US, FINGERPRINT_FLOOR_FILE_JSON, floorId))
        return ioHelper.getFile(pathBuilder.toString())
    }

    /**
     * Get the file system path of the fingerprint csv data file for the provided building and floor
     * @param   buildingId  The building
     * @param   floorId     The floor
     * @return  The path of the fingerprint csv data file
     */
    override fun getCsvFingerprintFile(buildingId: Long, floorId: Int): File {
        // Same format as the JSON fingerprint file, with a .csv extension instead.
        val pathBuilder = StringBuilder()
            .append(getBundleBase(buildingId))
            .append(File.separator)
            .append(String.format(Locale.US, FINGERPRINT_FLOOR_FILE_CSV, floorId))
        return ioHelper.getFile(pathBuilder.toString())
    }

    /**
     * Get the file system path of the hardware json data file for the provided building
     * @param   buildingId  The building
     * @return  The path of the hardware json data file
     */
    override fun getHardwareFile(buildingId: Long): File {
        val pathBuilder = StringBuilder()
            .append(getBundleBase(buildingId))
            .append(File.separator)
            .append(HARDWARE_JSON)
        return ioHelper.getFile(pathBuilder.toString())
    }

    /**
     * Indicates whether or not the building data is present
     * @param   buildingId  The building ID
     * @return  True if the building data is present; False otherwise
     */
    override fun buildingDataExists(buildingId: Long): Boolean {
        // These exists checks call File.exists directly instead of going through
        // ioHelper.fileExists, so a replaced helper does not affect them.
        return getBuildingFile(buildingId).exists()
    }

    /**
     * Indicates whether or not the building points data is present
     * @param   buildingId  The building ID
     * @return  True if the building points data is present; False otherwise
     */
    override fun pointsDataExists(buildingId: Long): Boolean {
        return getPointsFile(buildingId).exists()
    }

    /**
     * Indicates whether or not the building segments data is present
     * @param   buildingId  The building ID
     * @return  True if the building segments data is present; False otherwise
     */
    override fun segmentsDataExists(buildingId: Long): Boolean {
        return getSegmentsFile(buildingId).exists()
    }

    /**
     * Indicates whether or not the beacons data is present
     * @param   buildingId  The building ID
     * @return  True if the beacons data is present; False otherwise
     */
    override fun beaconDataExists(buildingId: Long): Boolean {
        return getBeaconsFile(buildingId).exists()
    }

    /**
     * Indicates whether or not the hardware profile data is present
     * @param   buildingId  The building ID
     * @return  True if the hardware profile data is present; False otherwise
     */
    override fun hardwareDataExists(buildingId: Long): Boolean {
        return getHardwareFile(buildingId).exists()
    }

    /**
     * Get the file system root directory (where all bundles are saved)
     * @return  The root directory (where all bundles are saved)
     */
    override val root: String
        get() = rootDir

    /**
     * Get the file system path of the specific building's bundle base path (without file name)
     * @param   buildingId  The building ID
     * @return  The path to the specific bundle's base (without file name).
     */
    override fun getBundleBase(buildingId: Long): String {
        // No trailing separator is added; callers append File.separator before the file name.
        return base + File.separator + buildingId
    }

    /**
     * pkg scoped
     */
    internal companion object {
        const val BUILDING_JSON = "building.json"
        const val POINTS_JSON = "points.json"
        const val SEGMENTS_JSON = "segments.json"
        const val BEACONS_JSON = "beaconFloorMap.json"
        /**
         * %d is filled with the floor id by getJsonFingerprintFile and getCsvFingerprintFile.
         */
        const val FINGERPRINT_FLOOR_FILE_JSON = "fingerprint_%d." + "json"
        const val FINGERPRINT_FLOOR_FILE_CSV = "fingerprint_%d." + "csv"
        const val HARDWARE_JSON = "hardware.json"
    }
}
