package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattDescriptor

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.BluetoothCharacteristicType

/**
 * Represents a request to set the notification value of a characteristic.
 * @param device is the Device whose characteristic notifications are being set.
 * @param characteristicType is the characteristic type whose notifications are being set.
 * @param bytes is the array of bytes which should be evaluated. Should match a BluetoothGattDescriptor value.
 * @sample android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
 * @sample android.bluetooth.BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
 */
internal data class SetNotifyValue(
    override val device: BluetoothDevice,
    val characteristicType: BluetoothCharacteristicType,
    val bytes: ByteArray
) : DeviceAction() {

    //Compared by reference with the DISABLE_NOTIFICATION_VALUE constant.
    val notifyEnabled = bytes != BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
}
