package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

/**
 * Told by the Bluetooth device manager what happens on the connections it manages.
 */
interface DeviceGattCallback {
    fun onGattConnected(gatt: BluetoothGatt)

    fun onGattDisconnected(gatt: BluetoothGatt)

    fun onDeviceConnected(device: BluetoothDevice)

    fun onDeviceDisconnected(device: BluetoothDevice)

    /** A characteristic sent a new value on its own (a notification or indication). */
    fun onCharacteristicValueChanged(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic, value: ByteArray)

    /** A characteristic holding an encrypted value was read. */
    fun onCharacteristicValueRead(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic, value: ByteArray)

    /** A characteristic holding a plain value was read. */
    fun onCharacteristicValueNotified(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic, value: ByteArray)

    fun onCharacteristicRead(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic)

    fun onCharacteristicWrite(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic)

    /** Notifications of the characteristic were turned on or off. */
    fun onCharacteristicNotified(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic)

    fun onRssiRead(device: BluetoothDevice, value: Int)
}
