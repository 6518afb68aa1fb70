/*
 * Pairs a device identifier string with the kind of source it came from.
 */
package com.dorvofen.commons.core.device.model

data class DeviceIdInfo(
    val id: String,
    val type: DeviceIdType
) {
    enum class DeviceIdType {
        AndroidAdID, FirebaseInstallationID, Unknown
    }
}
