/*
 * Extension helpers for Bluetooth LE health-sensor connections: byte-array parsing, UUID expansion
 * and comparison, GATT service and characteristic lookup by the project's service and
 * characteristic types, version-dependent writes, and device display text. Lookups compare UUIDs
 * as case-insensitive strings, and characteristic lookup searches only the service named by the
 * characteristic type's serviceType. Notification changes and control-point writes go through
 * BluetoothDeviceManager, not straight to the gatt. Device details read the info
 * BluetoothDeviceManager holds for a device and fall back to empty strings when it returns none.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Build
import android.util.Log

import com.brivitra.patientengagement.core.extensions.isHexString
import com.brivitra.patientengagement.core.utilities.StringUtils

import epic.mychart.android.library.R
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.GenericHealthSensorOpCode
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses.BluetoothDeviceManager

import java.util.UUID

/**
 * Formatting a Byte with %X treats it as unsigned, so -1 becomes "FF" and 10 becomes "0A".
 */
private fun Byte.formatHexByte(): CharSequence = "%02X".format(this)

/**
 * Copies through a list; an empty array yields an empty array.
 */
fun UByteArray.dropFirstUnsignedBytes(): UByteArray = this.drop(1).toUByteArray()

//region Byte Array Utilities
fun ByteArray.dropFirstBytes(): ByteArray = this.drop(1).toByteArray()

/**
 * The "0x" prefix appears once before the whole sequence, so bytes 0x01, 0xAB give "0x01 AB" and
 * an empty array gives "0x".
 */
fun ByteArray.toHexString() = joinToString(" ", "0x") { it.formatHexByte() }
/**
 * Decodes with the platform default charset, which on Android is UTF-8.
 */
fun ByteArray.toUtf8String() = String(this)

/**
 * Index 0 is the least significant bit, so 0x05 has bits 0 and 2 set; indexes outside 0..7 return
 * false.
 */
fun Byte.isBitSet(index: Int): Boolean {
    val value = this
    if ((index < 0) || (index > 7)) return false
    // Going through UByte keeps a negative byte such as -128 as 128 instead of sign-extending it.
    val fl: UInt = value.toUByte().toUInt()
    return (fl and (1 shl index).toUInt()) != 0u
}

/**
 * Each delimiter ends a piece and is dropped, so adjacent delimiters give empty pieces: [1,0,2,0]
 * split on 0 gives [1], [2], [].
 */
fun ByteArray.splitBytes(delimiter: Byte): MutableList<ByteArray> {
    val result = mutableListOf<ByteArray>()
    var start = 0

    for (i in indices) {
        if (this[i] == delimiter) {
            result.add(this.copyOfRange(start, i))
            start = i + 1
        }
    }
    // start never exceeds size, so the remainder after the last delimiter is always added, and an
    // empty input gives one empty piece.
    if (start <= this.size) {
        result.add(this.copyOfRange(start, this.size))
    }

    return result
}
//endregion

//region UUID Utilities

fun String.toFullUuid(): String {
    // A four-digit hex id is placed into the Bluetooth base UUID, so "2902" becomes
    // "00002902-0000-1000-8000-00805F9B34FB"; any other input returns an empty string.
    return if ((this.length == 4) && this.isHexString()) {
        "0000$this-0000-1000-8000-00805F9B34FB"
    } else {
        ""
    }
}

/**
 * Takes characters 4 to 7 of the canonical form, so 00002902-0000-1000-8000-00805f9b34fb gives
 * "2902".
 */
fun UUID.getShortUuid(): String = this.toString().substring(4 until 8)

fun UUID.uuidsEqual(other: UUID): Boolean = this.toString().equals(other.toString(), ignoreCase = true)

//endregion

//region Bluetooth Gatt Extensions

fun BluetoothGattService.findCharacteristicInService(type: BluetoothCharacteristicType): BluetoothGattCharacteristic? {
    // Returns the first characteristic with a matching UUID; a null list is treated as empty.
    characteristics?.forEach { characteristic ->
        if (characteristic.uuid.uuidsEqual(type.UUID)) return characteristic
    }

    return null
}

fun BluetoothGatt.findService(type: BluetoothServiceType): BluetoothGattService? {
    // Returns the first matching service; services are only populated once discovery has run.
    services?.forEach { service ->
        if (service.uuid.uuidsEqual(type.UUID)) return service
    }

    return null
}

fun BluetoothGatt.findCharacteristic(type: BluetoothCharacteristicType): BluetoothGattCharacteristic? {
    return findService(type.serviceType)?.findCharacteristicInService(type)
}

/**
 * All three services must be present; the loop stops at the first one missing.
 */
fun BluetoothGatt.hasRequiredServices(): Boolean {
    var hasRequiredServices = true
    val requiredServices = listOf(
            BluetoothServiceType.GENERIC_HEALTH_SENSOR,
            BluetoothServiceType.DEVICE_INFORMATION,
            BluetoothServiceType.ELAPSED_TIME
    )

    for (type in requiredServices) {
        if (findService(type) == null) {
            hasRequiredServices = false
            break
        }
    }
    return hasRequiredServices
}

fun BluetoothGatt.writeCharacteristicCompat(
        char: BluetoothGattCharacteristic,
        bytes: ByteArray,
        writeType: Int
) {
    // Android 13 (API 33) added overloads that take the bytes directly; older releases need the
    // value and write type stored on the characteristic before the write call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        this.writeCharacteristic(char, bytes, writeType)
    } else {
        char.value = bytes
        char.writeType = writeType
        this.writeCharacteristic(char)
    }
}

fun BluetoothGatt.writeDescriptorCompat(
        descriptor: BluetoothGattDescriptor,
        bytes: ByteArray
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        this.writeDescriptor(descriptor, bytes)
    } else {
        descriptor.value = bytes
        this.writeDescriptor(descriptor)
    }
}

/**
 * Returns null when the device information service is absent or has none of the three identifiers.
 */
fun BluetoothGatt.getDeviceIdentifierCharacteristic(): BluetoothGattCharacteristic? {
    return findService(BluetoothServiceType.DEVICE_INFORMATION)?.let { service ->
        // Prefer the UDI, then the serial number, then the system ID
        service.findCharacteristicInService(BluetoothCharacteristicType.MEDICAL_UDI) ?: service.findCharacteristicInService(BluetoothCharacteristicType.SERIAL_NUMBER) ?:
        service.findCharacteristicInService(BluetoothCharacteristicType.SYSTEM_ID)
    }
}

fun BluetoothGatt.startLiveObservations() {
    // If either characteristic is missing the function returns before enabling anything, so no
    // notifications are changed and no opcode is written.
    findService(BluetoothServiceType.GENERIC_HEALTH_SENSOR)?.let { service ->
        val controlPoint =
                service.findCharacteristicInService(BluetoothCharacteristicType.GHS_CONTROL_POINT)
                        ?: return
        val liveObservationsCharacteristic =
                service.findCharacteristicInService(BluetoothCharacteristicType.LIVE_HEALTH_OBSERVATIONS)
                        ?: return

        controlPoint.setNotifyEnabled(
                this@startLiveObservations,
                true
        )
        liveObservationsCharacteristic.setNotifyEnabled(
                this@startLiveObservations,
                true
        ) // Subscribes to live observations

        Log.i("MyChart", "GHS Control Point - Start Sending Live Observations")
        // Subscriptions are requested before the single-byte start opcode is written.
        BluetoothDeviceManager.write(
                this.device,
                controlPoint,
                byteArrayOf(GenericHealthSensorOpCode.START_SENDING_LIVE_OBSERVATIONS.rawValue)
        )
    }
}

/**
 * Only writes the stop opcode; notifications enabled by startLiveObservations stay enabled.
 */
fun BluetoothGatt.stopLiveObservations() {
    val controlPoint =
            findCharacteristic(BluetoothCharacteristicType.GHS_CONTROL_POINT) ?: return
    Log.i("MyChart", "GHS Control Point - Stop Sending Live Observations")
    BluetoothDeviceManager.write(
            this.device,
            controlPoint,
            byteArrayOf(GenericHealthSensorOpCode.STOP_SENDING_LIVE_OBSERVATIONS.rawValue)
    )
}

/**
 * Returns the first Client Characteristic Configuration descriptor, or null if none exists.
 */
fun BluetoothGattCharacteristic.findClientConfigDescriptor(): BluetoothGattDescriptor? {
    var configurationDescriptor: BluetoothGattDescriptor? = null

    for (descriptor in descriptors) {
        if (descriptor.isClientConfigDescriptor) {
            configurationDescriptor = descriptor
            break
        }
    }

    return configurationDescriptor
}

// Client Characteristic Configuration descriptor (0x2902)
val BluetoothGattDescriptor.isClientConfigDescriptor: Boolean
    get() = uuid.toString().equals("00002902-0000-1000-8000-00805F9B34FB", ignoreCase = true)

fun BluetoothGattCharacteristic.setNotifyEnabled(gatt: BluetoothGatt, enabled: Boolean) {
    BluetoothDeviceManager.setNotifyValue(gatt.device, this, enabled)
}

/**
 * Tests a bitmask such as BluetoothGattCharacteristic.PROPERTY_NOTIFY against the property flags.
 */
fun BluetoothGattCharacteristic.hasProperty(property: Int): Boolean = (properties and property) != 0

fun BluetoothGattCharacteristic.getCharacteristicType(): BluetoothCharacteristicType? {
    return BluetoothCharacteristicType.fromCharacteristic(this)
}

//endregion

//region BluetoothDevice / ScanResult Extensions

fun BluetoothDevice.specializationDisplay(context: Context): String =
    BluetoothDeviceManager.getDeviceInfo(this)?.specialization?.displayString(context) ?: ""

val BluetoothDevice.modelNumber: String
    get() = BluetoothDeviceManager.getDeviceInfo(this)?.modelNumber ?: ""

val BluetoothDevice.manufacturer: String
    get() = BluetoothDeviceManager.getDeviceInfo(this)?.manufacturerName ?: ""

/**
 * Lines appear in the order specialization, manufacturer, model number; a value is skipped when
 * StringUtils.unwrap returns null for it, and the lines are joined with newlines.
 */
fun BluetoothDevice.deviceDetailsText(context: Context): String {
    val list = mutableListOf<String>()

    StringUtils.unwrap(specializationDisplay(context))?.let {
        list.add(context.getString(R.string.wp_bluetooth_device_connection_device_info_specialization, it))
    }

    StringUtils.unwrap(manufacturer)?.let {
        list.add(context.getString(R.string.wp_bluetooth_device_connection_device_info_manufacturer, it))
    }

    StringUtils.unwrap(modelNumber)?.let {
        list.add(context.getString(R.string.wp_bluetooth_device_connection_device_info_model_number, it))
    }

    return list.joinToString("\n")
}

/**
 * Prefers the name in the advertised scan record, then the device's own name, then an empty
 * string.
 */
val ScanResult.name: String
    get() = scanRecord?.deviceName ?: device.name ?: ""

//endregion
