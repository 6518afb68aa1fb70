package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions

import android.bluetooth.BluetoothGattCharacteristic
import java.util.UUID

/**
 * UUIDs for various characteristics within a Bluetooth GATT device
 */
enum class BluetoothCharacteristicType(val uuid: String) {
    //Generic Health Sensor Service
    LIVE_HEALTH_OBSERVATIONS("2B8B"),
    GHS_CONTROL_POINT("2BF4"),
    SECURITY_LEVELS("2BF5"),

    //Device Information
    SYSTEM_ID("2A23"),
    MODEL_NUMBER("2A24"),
    SERIAL_NUMBER("2A25"),
    MANUFACTURER_NAME("2A29"),
    MEDICAL_UDI("2BFF"),

    //User Data Services
    FIRST_NAME("2A8A"),
    LAST_NAME("2A90"),
    DATABASE_CHANGE_INCREMENT("2A99"),
    USER_INDEX("2A9A"),
    USER_CONTROL_POINT("2A9F"),

    //Reconnection Configuration
    RC_FEATURE("2B1D"),
    RC_SETTINGS("2B1E"),
    RC_CONTROL_POINT("2B1F"),

    //Elapsed Time
    CURRENT_ELAPSED_TIME("2BF2"),

    // Miscellaneous
    UNKNOWN("");

    /**
     * The service that this characteristic belongs to
     */
    val serviceType
        get() = when (this) {
            // This mapping must stay consistent with BluetoothServiceType.characteristicTypes,
            // which lists the same groupings in the other direction.
            SYSTEM_ID,
            SERIAL_NUMBER,
            MEDICAL_UDI,
            MODEL_NUMBER,
            MANUFACTURER_NAME -> BluetoothServiceType.DEVICE_INFORMATION

            LIVE_HEALTH_OBSERVATIONS,
            GHS_CONTROL_POINT,
            SECURITY_LEVELS -> BluetoothServiceType.GENERIC_HEALTH_SENSOR

            FIRST_NAME,
            LAST_NAME,
            DATABASE_CHANGE_INCREMENT,
            USER_INDEX,
            USER_CONTROL_POINT -> BluetoothServiceType.USER_DATA

            RC_FEATURE,
            RC_SETTINGS,
            RC_CONTROL_POINT -> BluetoothServiceType.RECONNECTION_CONFIGURATION

            CURRENT_ELAPSED_TIME -> BluetoothServiceType.ELAPSED_TIME

            // UNKNOWN maps to the UNKNOWN service, whose characteristic list is empty.
            UNKNOWN -> BluetoothServiceType.UNKNOWN
        }

    /**
     * The uuid value of the characteristic
     */
    val UUID: UUID
        get() = java.util.UUID.fromString(uuid.toFullUuid())

    /**
     * True if the value of the characteristic must be read in an encrypted fashion.
     */
    fun hasEncryptedValue(): Boolean =
            when (this) {
                // Only these three device-information values are flagged; every other
                // characteristic, including UNKNOWN, returns false.
                SYSTEM_ID, SERIAL_NUMBER, MEDICAL_UDI -> true
                else -> false
            }

    /**
     * For UNKNOWN the uuid is the empty string, so toString returns an empty string rather than
     * the entry name.
     */
    override fun toString() = when (this) {
        // for unknown characteristic, return uuid
        UNKNOWN -> uuid
        else -> name
    }

    /**
     * Lookup by UUID reduces it to its short form and compares case-insensitively, so "2a8a" and
     * "2A8A" both match; any unmatched value becomes UNKNOWN rather than null.
     */
    companion object {

        /**
         * Returns the [BluetoothCharacteristicType] corresponding to the [BluetoothGattCharacteristic]
         */
        fun fromCharacteristic(char: BluetoothGattCharacteristic) = fromUuid(char.uuid)

        /**
         * Returns the [BluetoothCharacteristicType] corresponding to the [uuid]
         */
        fun fromUuid(uuid: UUID) = fromUuidString(uuid.getShortUuid())

        /**
         * Returns the [BluetoothCharacteristicType] corresponding to the [uuid] string
         */
        fun fromUuidString(uuid: String) =
            values().firstOrNull { it.uuid.equals(uuid, true) } ?: UNKNOWN
    }
}
