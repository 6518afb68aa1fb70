/*
 * Describes the Bluetooth GATT services that the device connection code knows, each keyed by a
 * short hex id. The id is expanded with toFullUuid into a UUID or a ParcelUuid. decimalValue
 * parses the id with hexToDecimal and falls back to 0 when that returns null. characteristicTypes
 * is the reverse of BluetoothCharacteristicType.serviceType, so the two mappings must be changed
 * together.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions

import android.os.ParcelUuid
import com.brivitra.patientengagement.core.extensions.hexToDecimal
import java.util.UUID

enum class BluetoothServiceType(val uuid: String) {
    GENERIC_HEALTH_SENSOR("1840"),
    DEVICE_INFORMATION("180A"),
    USER_DATA("181C"),
    RECONNECTION_CONFIGURATION("1829"),
    ELAPSED_TIME("183F"),
    /**
     * UNKNOWN falls to the else branch of characteristicTypes, so it lists no characteristics.
     */
    UNKNOWN("");

    /**
     * Integer value of [uuid]
     */
    fun decimalValue() = uuid.hexToDecimal() ?: 0

    /**
     * List of [BluetoothCharacteristicType] that are a part of this service
     */
    val characteristicTypes
        get() = when(this) {
            // Each list holds exactly the characteristics whose serviceType names this service. A
            // characteristic added to one side but not the other would be found by one lookup and
            // missed by the other.
            GENERIC_HEALTH_SENSOR -> listOf(BluetoothCharacteristicType.LIVE_HEALTH_OBSERVATIONS,
                    BluetoothCharacteristicType.GHS_CONTROL_POINT,
                    BluetoothCharacteristicType.SECURITY_LEVELS)

            DEVICE_INFORMATION -> listOf(BluetoothCharacteristicType.SYSTEM_ID,
                    BluetoothCharacteristicType.MODEL_NUMBER,
                    BluetoothCharacteristicType.SERIAL_NUMBER,
                    BluetoothCharacteristicType.MANUFACTURER_NAME,
                    BluetoothCharacteristicType.MEDICAL_UDI)

            USER_DATA -> listOf(BluetoothCharacteristicType.FIRST_NAME,
                    BluetoothCharacteristicType.LAST_NAME,
                    BluetoothCharacteristicType.DATABASE_CHANGE_INCREMENT,
                    BluetoothCharacteristicType.USER_INDEX,
                    BluetoothCharacteristicType.USER_CONTROL_POINT)

            RECONNECTION_CONFIGURATION -> listOf(BluetoothCharacteristicType.RC_FEATURE,
                    BluetoothCharacteristicType.RC_SETTINGS,
                    BluetoothCharacteristicType.RC_CONTROL_POINT)

            ELAPSED_TIME -> listOf(BluetoothCharacteristicType.CURRENT_ELAPSED_TIME)

            else -> listOf()
        }

    /**
     * [ParcelUuid] of the service represented by this service type
     */
    val parcelUuid: ParcelUuid
        get() = ParcelUuid.fromString(uuid.toFullUuid())

    /**
     * [UUID] of the service represented by this service type
     */
    val UUID: UUID
        get() = java.util.UUID.fromString(uuid.toFullUuid())

    companion object
}
