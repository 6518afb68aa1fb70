/*
 * Bundles a Bluetooth device with its optional GATT connection and its changeable health-device
 * info.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.HealthDevice

data class ConnectedDevice(
    val device: BluetoothDevice,
    val gatt: BluetoothGatt?,
    var info: HealthDevice?
)
