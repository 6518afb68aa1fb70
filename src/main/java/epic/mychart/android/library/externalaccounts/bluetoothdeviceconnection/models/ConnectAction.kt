package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import android.bluetooth.BluetoothDevice
import android.content.Context

/**
 * Represents a request to open a GATT connection to a device.
 * @param device is the Device to connect to.
 * @param context is the (application) context the connection is made with.
 */
internal data class ConnectAction(override val device: BluetoothDevice, val context: Context) : DeviceAction()
