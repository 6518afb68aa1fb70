package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import android.bluetooth.BluetoothDevice

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.BluetoothCharacteristicType

/**
 * Represents a write request for a characteristic value.
 * @param device is the Device that we are writing to.
 * @param characteristicType is the characteristic type that we are writing.
 * @param writeType is the write type for this characteristic. Either WRITE_TYPE_DEFAULT, WRITE_TYPE_NO_RESPONSE or WRITE_TYPE_SIGNED
 * @param bytes is the array of bytes to write.
 * @sample android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
 * @sample android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
 * @sample android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_SIGNED
 */
internal data class Write(
    override val device: BluetoothDevice,
    val characteristicType: BluetoothCharacteristicType,
    val writeType: Int,
    val bytes: ByteArray
) : DeviceAction() {

    /**
     * The array is compared by content rather than by reference, so two writes with equal bytes
     * count as equal.
     */
    override fun equals(other: Any?): Boolean {
        val that = other as? Write ?: return false
        return device == that.device &&
                characteristicType == that.characteristicType &&
                writeType == that.writeType &&
                bytes.contentEquals(that.bytes)
    }

    /**
     * A generic hashCode override.
     */
    override fun hashCode(): Int {
        var result = device.hashCode()
        // Only the characteristic type's uuid is hashed here, while equals compares the whole
        // characteristic type.
        result = 31 * result + characteristicType.uuid.hashCode()
        result = 31 * result + writeType
        // contentHashCode keeps the hash consistent with the contentEquals check in equals.
        result = 31 * result + bytes.contentHashCode()
        return result
    }
}
