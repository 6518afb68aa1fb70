package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import android.bluetooth.BluetoothDevice

/**
 * Represents a request to close the GATT connection of a device.
 * @param device is the Device to disconnect.
 */
internal data class DisconnectRequest(override val device: BluetoothDevice) : DeviceAction()
