package com.dorvofen.location.provider_managed.internal.storage

import java.io.File

/**
 * Maps a building id, and for fingerprints a floor id, to file locations. The getters only build
 * File objects; the *Exists methods report whether a file is present.
 */
internal interface Repository {
    /**
     * Get the file system path of the building json data file for the provided building
     * @param   buildingId  The building
     * @return  The path of the building json data file
     */
    fun getBuildingFile(buildingId: Long): File

    /**
     * Get the file system path of the points json data file for the provided building
     * @param   buildingId  The building
     * @return  The path of the points json data file
     */
    fun getPointsFile(buildingId: Long): File

    /**
     * Get the file system path of the segments json data file for the provided building
     * @param   buildingId  The building
     * @return  The path of the segments json data file
     */
    fun getSegmentsFile(buildingId: Long): File

    /**
     * Get the file system path of the beacons json data file for the provided building
     * @param   buildingId  The building
     * @return  The path of the beacons json data file
     */
    fun getBeaconsFile(buildingId: Long): File

    /**
     * Get the file system path of the fingerprint json data file for the provided building and floor
     * @param   buildingId  The building
     * @param   floorId     The floor
     * @return  The path of the fingerprint json data file
     */
    fun getJsonFingerprintFile(buildingId: Long, floorId: Int): File

    /**
     * Get the file system path of the fingerprint csv data file for the provided building and floor
     * @param   buildingId  The building
     * @param   floorId     The floor
     * @return  The path of the fingerprint csv data file
     */
    fun getCsvFingerprintFile(buildingId: Long, floorId: Int): File

    /**
     * Get the file system path of the hardware json data file for the provided building
     * @param   buildingId  The building
     * @return  The path of the hardware json data file
     */
    fun getHardwareFile(buildingId: Long): File

    /**
     * Indicates whether or not the building data is present
     * @param   buildingId  The building ID
     * @return  True if the building data is present; False otherwise
     */
    fun buildingDataExists(buildingId: Long): Boolean

    /**
     * Indicates whether or not the building points data is present
     * @param   buildingId  The building ID
     * @return  True if the building points data is present; False otherwise
     */
    fun pointsDataExists(buildingId: Long): Boolean

    /**
     * Indicates whether or not the building segments data is present
     * @param   buildingId  The building ID
     * @return  True if the building segments data is present; False otherwise
     */
    fun segmentsDataExists(buildingId: Long): Boolean

    /**
     * Indicates whether or not the beacons data is present
     * @param   buildingId  The building ID
     * @return  True if the beacons data is present; False otherwise
     */
    fun beaconDataExists(buildingId: Long): Boolean

    /**
     * Indicates whether or not the hardware profile data is present
     * @param   buildingId  The building ID
     * @return  True if the hardware profile data is present; False otherwise
     */
    fun hardwareDataExists(buildingId: Long): Boolean

    /**
     * Get the file system root directory (where all bundles are saved)
     * @return  The root directory (where all bundles are saved)
     */
    val root: String

    /**
     * Get the file system path of the specific building's bundle base path (without file name)
     * @param   buildingId  The building ID
     * @return  The path to the specific bundle's base (without file name).
     */
    fun getBundleBase(buildingId: Long): String
}
