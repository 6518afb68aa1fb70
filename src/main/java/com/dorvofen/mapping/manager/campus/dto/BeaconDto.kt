/*
 * Beacon identity data whose equality and hash cover uuid, major, minor and floorId.
 */
package com.dorvofen.mapping.manager.campus.dto

data class BeaconDto(
    var uuid: String? = null,
    var major: Int = 0,
    var minor: Int = 0,
    var floorId: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only instances of exactly the same class compare equal.
        if (javaClass != other?.javaClass) return false

        other as BeaconDto

        if (uuid != other.uuid) return false
        if (major != other.major) return false
        if (minor != other.minor) return false
        return floorId == other.floorId
    }

    /**
     * Example: uuid null, major 1, minor 2 and floorId 3 give 0, then 1, then 33, and finally
     * 1026.
     */
    override fun hashCode(): Int {
        var result = uuid?.hashCode() ?: 0
        result = 31 * result + major
        result = 31 * result + minor
        result = 31 * result + floorId
        return result
    }
}
