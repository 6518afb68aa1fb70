package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import android.bluetooth.BluetoothDevice
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.BluetoothCharacteristicType

/**
 * Represents a read request for a characteristic value.
 * @param device is the Device that we are reading from.
 * @param characteristicType is the characteristic type that we are reading.
 */
internal data class ReadRequest(
    override val device: BluetoothDevice,
    val characteristicType: BluetoothCharacteristicType
) : DeviceAction()
